/*
 * Lists the one-off actions the vocabulary page's view model sends.
 * PracticeExpressionsSubscription turns each one into an activity start, a tooltip call, or
 * nothing at all for the load markers.
 */
package practice.expressions

import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode

/** The vocabulary page's one-off actions. */
sealed class PracticeExpressionsViewState {
    /**
     * The type goes into ExpressionListActivity's args bundle.
     */
    data class OpenExpressionList(val type: ExpressionListType) : PracticeExpressionsViewState()
    data class OpenLesson(val lessonArguments: LessonArguments) : PracticeExpressionsViewState()
    data class Purchase(val mode: SalesMode) : PracticeExpressionsViewState()
    data object ShowTooltip : PracticeExpressionsViewState()
    data object Dismiss : PracticeExpressionsViewState()
    /** The statistics load starts / has answered. */
    data object Loading : PracticeExpressionsViewState()
    data object Loaded : PracticeExpressionsViewState()
}
