package practice.expressions

import app.stream.StreamSource
import kotlinx.coroutines.flow.StateFlow

interface PracticeExpressionsView : BaseView, MviViewModel<PracticeExpressionsViewState>, StreamSource {

    val statistics: StateFlow<ExpressionStatistics?>

    val expressions: StateFlow<List<Expression>>

    val tooltipFlowShown: StateFlow<Boolean>

    /**
     * CanShowOverlaysSubscription passes every value of this to the host as a fragment result.
     */
    val canShowOverlays: StateFlow<Boolean>

    fun setOverlayVisible(visible: Boolean)

    fun refreshData()

    fun openExpression(expression: Expression)

    fun navigateBack()

    fun showEmptyState()

    fun showTooltip()

    fun dismissOverlay()

    fun hideOverlays()

    fun onStart()

}
