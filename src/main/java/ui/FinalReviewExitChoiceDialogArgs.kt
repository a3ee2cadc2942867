package ui

import android.os.Bundle
import com.belriria.student.R
import com.belriria.student.feature.choice_dialog.ChoiceType
import lessonflow.LessonExitChoiceDialogArgs
import nav.DialogArgs

/** The exit question of the final review: the same choice dialog, opened from the review's screen. */
data class FinalReviewExitChoiceDialogArgs(val type: ChoiceType) : DialogArgs {
    override val destinationId: Int get() = R.id.finalReviewExitChoiceDialog
    override fun toBundle(): Bundle = Bundle().apply { putSerializable(LessonExitChoiceDialogArgs.CHOICE_TYPE, type) }
}
