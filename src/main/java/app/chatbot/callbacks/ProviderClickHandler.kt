package app.chatbot.callbacks

import androidx.recyclerview.widget.RecyclerView
import auth.model.AuthButton
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import list.MvvmListAdapter

/** A tap on a login provider's row ([kind] 2): the sheet's view model signs in with the row's provider. */
class ProviderClickHandler(
    private val kind: Int,
    private val fragment: ThirdPartyLoginFragment,
    private val holder: RecyclerView.ViewHolder,
) : () -> Unit {
    override fun invoke() {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        fragment.viewModel.onAuthButtonClicked((holder.bindingAdapter as MvvmListAdapter<*>).currentList[position] as AuthButton)
    }
}
