/*
 * Joins a class from a bottom sheet. The form's fields and boxes feed the join view model, and the
 * layout reads that view model through data binding. Two collectors run under the view's
 * lifecycle: one marks the code field as wrong, and the other closes the sheet or opens a link.
 */
package com.belriria.student.feature.classroom.join

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import app.databinding.ValidationFormBinding
import classroom.ClassroomClassResult
import classroom.join.ClassroomJoinAction
import classroom.join.ClassroomJoinViewModel
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import extensions.observe

/** The join form: a class's code (refused when no class has it), the name and the terms the user may still owe. */
class ClassroomJoinFragment : BaseBottomSheetDialogFragment() {
    override lateinit var viewModel: ClassroomJoinViewModel
    lateinit var binding: ValidationFormBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is built before the listeners below, which reach the inputs through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.validation_form, container, false)
        // With the view's lifecycle as owner, the layout's observable expressions update while the
        // view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        // Every text change sends the field's whole text; a null Editable is sent as an empty
        // string.
        binding.firstInput.input.doAfterTextChanged { viewModel.onClassCodeChanged(it?.toString().orEmpty()) }
        binding.secondInput.input.doAfterTextChanged { viewModel.onNameChanged(it?.toString().orEmpty()) }
        // A click only asks for a toggle; the box's checked state is not sent.
        binding.firstCheckbox.checkbox.setOnClickListener { viewModel.toggleTermsAndConditions() }
        binding.secondCheckbox.checkbox.setOnClickListener { viewModel.togglePrivacyPolicy() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            // Only ClassroomClassNotFound marks the code field; any other result clears the mark.
            viewModel.classroomClassResult.collect { result ->
                binding.firstInput.setShowError(result is ClassroomClassResult.ClassroomClassNotFound)
            }
        }
        observe {
            viewModel.actions.collect { action ->
                when (action) {
                    // CloseAction dismisses the sheet; a link opens in whichever app handles
                    // ACTION_VIEW for its URL.
                    ClassroomJoinAction.CloseAction -> dismiss()
                    is ClassroomJoinAction.OpenLinkAction -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
                }
            }
        }
    }
}
