package app.practice.expression_list

import base.BaseView
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import items.ExpressionListItem
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import app.stream.StreamSource

/**
 * State is exposed as StateFlows, so a new collector receives the current value at once.
 */
interface ExpressionListViewModel : BaseView, StreamSource, MviViewModel<StreakAction> {

    val screenTypeFlow: StateFlow<ExpressionListType>
    val loadingFlow: StateFlow<Boolean>

    fun setFavouriteVisible(value: Boolean)
    fun getNavigator()
    fun onFilterSelected(choice: ExpressionListItem.Filter)
    fun reloadExpressions()

    val expressionsFlow: StateFlow<List<ExpressionListItem>>

    fun onPageChanged(lastVisiblePosition: Int)
    fun setScreenType(type: ExpressionListType)
    fun setExpressionFilter(filter: ExpressionListItem)

    fun onStart()
    fun onStop()
    fun clearExpressions()
}
