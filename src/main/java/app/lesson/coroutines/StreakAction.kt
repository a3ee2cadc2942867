package app.lesson.coroutines

import com.belriria.student.feature.choice_dialog.ChoiceType
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.learning.lesson.Lesson
import lessondata.LessonIntro

/** What the lesson player asks its activity to do: navigation, dialogs, banners, finishing. */
sealed class StreakAction {
    /** Opens the lesson's intro, then its exercises. */
    data class ShowExercise(val lesson: Lesson) : StreakAction()
    data object Finish : StreakAction()
    data object NavigateToDirections : StreakAction()
    /** Opens the exercise screen in place of the screens before it (an expression lesson's flash cards). */
    data object NavigateWithOptions : StreakAction()
    data object OpenDrariRia : StreakAction()
    data class ShowChoiceDialog(val type: ChoiceType) : StreakAction()
    /** Goes to the result summary of lesson [id]. */
    data class Navigate(val id: Long, val args: LessonResultSummaryArgs, val streak: EarnedStreak?) : StreakAction()
    /** The low-volume banner; [flag] when the volume is off altogether. */
    data class ShowRenvaRio(val flag: Boolean) : StreakAction()
    data object HideRenvaRio : StreakAction()
    data class ShowExpression(val expression: Expression) : StreakAction()
    /** The intro of a kind of lesson the user meets the first time. */
    data class ShowLessonIntro(val lessonIntro: LessonIntro) : StreakAction()
    data object ShowShop : StreakAction()
    data object HideKeyboard : StreakAction()
}
