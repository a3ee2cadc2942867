/*
 * Shows the consent choices through data binding to ChoiceViewModelImpl. Any event from the view
 * model sets an empty result under REQUEST_KEY on the parent fragment manager and closes the
 * dialog.
 */
package com.belriria.student.feature.choice_dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.ChoiceDialogBinding
import com.belriria.student.R
import com.belriria.student.architecture.base.injectInto
import com.belriria.student.architecture.base.showErrors
import extensions.observe

/**
 * The consent choice dialog (ChoiceType.CONSENT): accept marketing and analytics consent, or neither; once
 * saved it goes back with CONSENT_REQUEST_KEY.
 */
class ChoiceDialog : DialogFragment() {

    internal lateinit var viewModel: ChoiceViewModelImpl

    override fun onAttach(context: Context) {
        // injectInto runs before super.onAttach; viewModel is lateinit and read from onCreateView
        // on, so it must be assigned by then.
        injectInto(context, this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null choice counts as not cancellable, and the default CONSENT is not cancellable
        // either, so back presses and outside taps leave the dialog open.
        isCancelable = viewModel.choice.value?.isCancellable ?: false
        val binding = DataBindingUtil.inflate<ChoiceDialogBinding>(inflater, R.layout.choice_dialog, container, false)
        // Needed for the binding to observe the view model's StateFlows.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.showErrors(::requireContext, viewModel)
        observe {
            viewModel.events.collect {
                // The bundle is empty: listeners learn only that consent was saved, not which
                // choice was made.
                parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
                dismiss()
            }
        }
    }

    companion object {
        const val REQUEST_KEY = "CONSENT_REQUEST_KEY"
    }
}
