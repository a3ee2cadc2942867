/*
 * Keeps the expression list toolbar title in step with the view model's screen type, choosing one
 * string resource for each ExpressionListType subtype. collectLatest means subscribe suspends
 * while the flow is collected. A newer type replaces any title update still in progress.
 */
package app.practice.expression_list

import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import flows.FlowTransform
import kotlinx.coroutines.flow.collectLatest

class ScreenTypeSubscriber {
    suspend fun subscribe(
        fragment: ExpressionListFragment
    ) {
        FlowTransform(fragment.viewModel.screenTypeFlow, 2).collectLatest {
            // The when has no else branch, so a new subtype will not compile until it is given a
            // title.
            fragment.binding.toolbar.title = fragment.requireContext().getString(
                when (it) {
                    is ExpressionListType.Active -> 2132017933
                    is ExpressionListType.Category -> 2132017934
                    is ExpressionListType.Favourite -> 2132017935
                    is ExpressionListType.Passive -> 2132017936
                }
            )
        }
    }
}
