package app.practice.expression_list

import app.practice.expression_item.ExpressionItem
import app.stream.StreamSource
import app.stream.TimerVisibility
import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.learning.expression.Expression
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** An expression list (ExpressionListViewModel2): paged expressions, favourites, the practice button, the timer. */
interface ExpressionListContract : BaseView, StreamSource, MviViewModel<ExpressionListActions> {
    val screenType: StateFlow<ExpressionListType?>
    val timerVisibility: StateFlow<TimerVisibility>
    val isStartLessonButtonEnabled: StateFlow<Boolean>

    fun getExpressionsFlow(): StateFlow<List<ExpressionItem>>
    fun setScreenType(type: ExpressionListType)
    fun onStart()
    fun onStop()
    fun onListBottomReached()
    fun onPageChanged(index: Int)
    fun setFavouriteVisible(isVisible: Boolean)
    fun setExpressionFilter(item: ExpressionItem)
    fun onItemFavouriteButtonClicked(item: ExpressionItem.FilterChoice)
    fun onStartLessonButtonClicked()
    fun onBackClicked()
}

sealed class ExpressionListActions {
    data object Back : ExpressionListActions()
    data class OpenExpression(val expression: Expression) : ExpressionListActions()
    data class ShowSalesPage(val mode: SalesMode) : ExpressionListActions()
    data class OpenLesson(val lessonArguments: LessonArguments) : ExpressionListActions()
    /** A first page is loading (the list shows its skeleton). */
    data object LoadingNextPage : ExpressionListActions()
    data object NextPageLoaded : ExpressionListActions()
}
