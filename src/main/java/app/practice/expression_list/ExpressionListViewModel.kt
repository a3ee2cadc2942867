/*
 * Contract between the expression list screen and its view model. State is exposed as StateFlows
 * that the screen observes. The screen calls the methods on lifecycle changes, scrolling and taps.
 * One-off results come back as ExpressionListActions through MviViewModel.
 */
package app.practice.expression_list

import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.learning.expression.Expression
import app.practice.expression_item.ExpressionItem
import app.stream.TimerVisibility
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import app.stream.StreamSource

interface ExpressionListViewModel : BaseView, StreamSource, MviViewModel<ExpressionListActions> {

    val screenTypeFlow: StateFlow<ExpressionListType?>
    val loadingFlow: StateFlow<Boolean>
    val timerVisibility: StateFlow<TimerVisibility>
    val isStartLessonButtonEnabled: StateFlow<Boolean>

    /**
     * Lets the screen switch the favourite control per item on or off.
     */
    fun setFavouriteVisible(value: Boolean)

    val expressionsFlow: StateFlow<List<ExpressionItem>>

    fun onPageChanged(lastVisiblePosition: Int)
    fun setScreenType(type: ExpressionListType)
    fun setExpressionFilter(filter: ExpressionItem)

    fun onStart()
    fun onStop()
    fun onListBottomReached()
    fun onItemFavouriteButtonClicked(item: ExpressionItem.FilterChoice)
    fun onStartLessonButtonClicked()
    fun onTimerClicked()
    fun onBackClicked()
}

/**
 * One-off events that the screen handles once: navigation targets and paging signals.
 */
sealed class ExpressionListActions {
    data object Back : ExpressionListActions()
    data class OpenExpression(val expression: Expression) : ExpressionListActions()
    data class ShowSalesPage(val mode: SalesMode) : ExpressionListActions()
    data class OpenLesson(val lessonArguments: LessonArguments) : ExpressionListActions()
    /** A first page is loading (the list shows its skeleton). */
    data object LoadingNextPage : ExpressionListActions()
    /**
     * ExpressionsLoader sends this for each page result before the items are appended, including
     * pages after the first.
     */
    data object NextPageLoaded : ExpressionListActions()
}
