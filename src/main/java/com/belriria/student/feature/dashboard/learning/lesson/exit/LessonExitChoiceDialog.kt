/*
 * Asks an exit question described by its navigation arguments and sends each outcome to the
 * lesson's shared view model as a Choice. OK sends confirmed = true; Cancel, and a back press or
 * outside tap when cancellable, send confirmed = false.
 */
package com.belriria.student.feature.dashboard.learning.lesson.exit

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.lesson.coroutines.LessonSharedViewModel
import com.belriria.student.architecture.base.injectInto
import com.belriria.student.feature.choice_dialog.Choice
import lessonflow.LessonExitChoiceDialogArgs

/** The lesson's exit question (and the final review's): leave, or go on; the player gets the answer. */
class LessonExitChoiceDialog : DialogFragment() {
    lateinit var viewModel: LessonSharedViewModel

    /**
     * Parsed from the arguments again on each access; no copy is kept.
     */
    private val type get() = LessonExitChoiceDialogArgs.fromBundle(requireArguments())

    override fun onAttach(context: android.content.Context) {
        // Injection runs before super.onAttach, so viewModel is set before any later callback uses
        // it.
        injectInto(context, this)
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = type.isCancellable
        return AlertDialog.Builder(requireContext())
            .setTitle(type.title)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onChoiceSelected(Choice(type, confirmed = true)) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> viewModel.onChoiceSelected(Choice(type, confirmed = false)) }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.onChoiceSelected(Choice(type, confirmed = false))
    }
}
