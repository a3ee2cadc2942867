package settingsactions

import android.view.View
import app.databinding.SettingsRowBinding
import com.belriria.student.feature.dashboard.settings.settings_list.SettingsFragment
import recycler.ItemViewHolder

/** A tap on a row of the settings list ([kind] 0, the only one): the settings' view model gets the row's item. */
class SettingsRowClickAction(
    private val fragment: SettingsFragment,
    private val holder: ItemViewHolder<*, *>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        (holder.binding as SettingsRowBinding).item?.let { fragment.viewModel.onSettingsItemClick(it) }
    }
}
