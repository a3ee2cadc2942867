/*
 * Sets out the contract for the practice expressions screen's view model: read-only StateFlows for
 * statistics, category items, lesson button enablement and overlay permission, plus commands for
 * refresh, navigation, starting the lesson and tooltip and overlay handling.
 */
package practice.expressions

import app.stream.StreamSource
import base.BaseView
import items.ExpressionCategoryItem
import mvi.MviViewModel
import stats.ExpressionStatistics
import kotlinx.coroutines.flow.StateFlow

interface PracticeExpressionsView : BaseView, MviViewModel<PracticeExpressionsViewState>, StreamSource {

    val expressionStatistics: StateFlow<ExpressionStatistics>

    val expressionCategoryItems: StateFlow<List<ExpressionCategoryItem>>

    val isStartPassiveExpressionsLessonButtonEnabled: StateFlow<Boolean>

    /**
     * This is nullable, so null is a third state beside true and false;
     * CanShowOverlaysSubscription passes it to the fragment result unchanged.
     */
    val canShowOverlays: StateFlow<Boolean?>

    fun setOverlayVisible(visible: Boolean)

    fun refreshData()

    fun openExpression(item: ExpressionCategoryItem)

    fun navigateBack()

    fun onStartPassiveExpressionsLessonButtonClicked()

    fun showTooltip()

    fun dismissOverlay()

    fun hideOverlays()

    fun onStart()

}
