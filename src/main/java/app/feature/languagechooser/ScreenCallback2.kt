/*
 * Packs two-argument callbacks of several screens into a single Function2, dispatched on
 * caseIndex. No case reads p2, and case 4 reads neither argument. Case 1 acts as a holder factory
 * and returns the new ItemAdapter.Holder. The other cases forward a selection to a view model or
 * fill the lesson banner, and return Unit.
 */
package app.feature.languagechooser

import android.view.LayoutInflater
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import notification.LessonProgress
import recycler.ItemAdapter
import ui.slideDown

/** Two-argument callbacks of several screens; [caseIndex] selects which one runs for [owner]. */
class ScreenCallback2(
    val owner: Any,
    val caseIndex: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (caseIndex) {
        0 -> invoke(owner as com.belriria.student.feature.dashboard.language_chooser.LanguageChooserFragment, p1 as n9.ListItem)
        1 -> invoke(owner as com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropFragment, p1 as android.view.ViewGroup)
        2 -> invoke(owner as app.imagedescriptor.ImageDescriptorViewModel<*>, p1 as app.elviren.AnswerItem)
        3 -> invoke(owner as com.belriria.student.feature.debug.lessons.DebugLessonsFragment, p1 as com.belriria.student.feature.debug.lessons.TypeItem)
        else -> invoke(owner as com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment)
    }

    private fun invoke(d: com.belriria.student.feature.dashboard.language_chooser.LanguageChooserFragment, item: n9.ListItem) {
        d.viewModel.selectLanguage(item)
    }

    /**
     * d is unused. With attachToRoot false, inflate returns the item view itself, sized by
     * parent's layout params but not added to it.
     */
    private fun invoke(d: com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropFragment, parent: android.view.ViewGroup): ItemAdapter.Holder {
        // The word's cell of the exercise lists; its adapter takes the taps.
        return ItemAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false))
    }

    private fun invoke(d: app.imagedescriptor.ImageDescriptorViewModel<*>, item: app.elviren.AnswerItem) {
        // Selection goes by the answer's id, not by the AnswerItem itself.
        d.selectAnswer(item.answer.id)
    }

    private fun invoke(d: com.belriria.student.feature.debug.lessons.DebugLessonsFragment, type: com.belriria.student.feature.debug.lessons.TypeItem) {
        d.viewModel.selectItem(type)
    }

    private fun invoke(d: com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment) {
        // Both texts are read through the fragment's getString at call time, so the fragment must
        // still be attached. The lesson player's drop-down banner shows them.
        val activity = d.requireActivity() as LessonActivity
        // The HUD gets its texts before the container slides down.
        activity.binding.renvaRioHud.hud = LessonProgress(
            title = d.getString(2132017988),
            message = d.getString(2132017717)
        )
        activity.binding.notificationContainer.slideDown(activity.animationRunner)
    }
}
