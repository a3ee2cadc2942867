/*
 * A parent gate sheet built from the validation_dialog data-binding layout and bound to
 * BravoFenViewModel. onCreate passes the optional instruction resource to the view model.
 * onCreateView wires the answer field and both buttons to the view model. onViewCreated starts
 * SubscribeToActionsContinuation to handle the view model's actions.
 */
package com.belriria.student.feature.parent_gate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import app.databinding.ValidationBinding
import bravofen.BravoFenViewModel
import bravofen.SubscribeToActionsContinuation
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import extensions.observe

/**
 * The parent gate: asks for the spelled digits in reverse; the instruction text comes from the
 * "instruction_resource_id" argument. Its answer goes back as the "parent_gate_request_key" result
 * (SubscribeToActionsContinuation), then it closes.
 */
class BravoFenDialogFragment : BaseBottomSheetDialogFragment() {

    override lateinit var viewModel: BravoFenViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id of 0 means the argument is absent, so in that case setInstructionResourceId is not
        // called.
        arguments?.getInt("instruction_resource_id", 0)?.takeIf { it != 0 }?.let { viewModel.setInstructionResourceId(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<ValidationBinding>(inflater, R.layout.validation_dialog, container, false)
        binding.setValidationViewModel(viewModel)
        // The view lifecycle owner already exists while onCreateView runs, so the binding can
        // observe against it here.
        binding.lifecycleOwner = viewLifecycleOwner
        // Each edit writes the whole text to answer, and null becomes an empty string.
        binding.inputBinding.input.doAfterTextChanged { viewModel.answer.value = it?.toString().orEmpty() }
        binding.primaryButtonBinding.setClickAction { viewModel.onContinueClicked() }
        // Both buttons only call the view model; the sheet does not dismiss itself here.
        binding.secondaryButtonBinding.setClickAction { viewModel.onCloseClicked() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe { SubscribeToActionsContinuation(this@BravoFenDialogFragment).subscribeToActions() }
    }
}
