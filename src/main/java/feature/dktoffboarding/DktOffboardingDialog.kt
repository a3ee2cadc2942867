/*
 * A dialog that cannot be cancelled. Its view model is injected on attach, given its four texts in
 * onCreate and bound to a data-binding layout in onCreateView. From onViewCreated the dialog
 * watches the view model's action channel. Each event becomes a fragment result on the parent
 * fragment manager, and then the dialog dismisses itself. The caller learns the choice only
 * through a result listener.
 */
package feature.dktoffboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.DialogButtonsBinding
import com.belriria.student.R
import com.belriria.student.architecture.base.injectInto
import com.belriria.student.architecture.base.showErrors
import extensions.observe

/**
 * The DKT offboarding dialog, shown to a DKT parent the onboarding welcomes (DktParentWelcome): go on, or
 * sign out. It goes back with REQUEST_KEY, [CONTINUE] true to go on, false once signed out.
 */
class DktOffboardingDialog : DialogFragment() {

    internal lateinit var viewModel: DktOffboardingViewModelImpl

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so viewModel is set before onCreate reads this
        // lateinit field.
        injectInto(context, this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do nothing, so the user can close the dialog only through
        // a button event.
        isCancelable = false
        // The texts are pushed again on every onCreate, including after recreation.
        viewModel.setContent(
            getString(R.string.dkt_offboarding_title), getString(R.string.dkt_offboarding_description),
            getString(R.string.dkt_offboarding_continue), getString(R.string.dkt_offboarding_logout),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<DialogButtonsBinding>(inflater, R.layout.dialog_buttons, container, false)
        // With the view lifecycle owner, the binding can observe the view model's state flows and
        // stops when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.showErrors(::requireContext, viewModel)
        // Collection runs only while the view is started and starts again after each restart.
        observe {
            viewModel.actionEvents.collect { event ->
                parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(CONTINUE to (event == OffboardingEvent.Continue)))
                // The result is set before dismiss, so the listener gets it. Continue maps to true
                // and any other event to false.
                dismiss()
            }
        }
    }

    companion object {
        const val REQUEST_KEY = "DKT_OFFBOARDING_REQUEST_KEY"
        const val CONTINUE = "continue"
    }
}
