/*
 * Declares what the lesson-end progress summary screen reads and calls. State flows carry the
 * result, the old-level flag, skills, learned expressions and the streak, and one-off SummaryEvent
 * values come through MviViewModel. setArguments hands in the summary and the streak, and the
 * remaining methods are the button and level-animation callbacks.
 */
package app.lambdas

import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.learning.expression.Expression
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** The user's progress after a finished lesson (UserProgressSummaryFragment): level, skills, learned expressions, streak. */
interface SummaryViewModel : BaseView, MviViewModel<SummaryEvent> {
    val resultSummary: StateFlow<LessonResultSummary>
    val showOldLevel: StateFlow<Boolean>
    val skillItems: StateFlow<List<SkillItem>>
    val learnedExpressions: StateFlow<List<Expression>>
    val streak: StateFlow<EarnedStreak?>

    fun setArguments(resultSummary: LessonResultSummary, streak: EarnedStreak?)
    fun onPrimaryButtonClicked()
    fun onDismissClicked()
    fun onLevelTextViewFadeIn()
    fun resetOldLevel()
}
