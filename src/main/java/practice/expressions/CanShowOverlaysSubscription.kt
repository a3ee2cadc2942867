/*
 * Forwards each canShowOverlays value from the fragment's view model to the Fragment Result API,
 * so a listener registered for this request key gets the Boolean? in a bundle.
 */
package practice.expressions

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.belriria.student.feature.dashboard.practice.practice_expressions.PracticeExpressionsFragment
import kotlinx.coroutines.flow.collectLatest

class CanShowOverlaysSubscription(private val fragment: PracticeExpressionsFragment) {

    suspend fun run() {
        // collectLatest keeps suspending for as long as the flow runs.
        fragment.viewModel.canShowOverlays.collectLatest { canShowOverlay ->
            fragment.setFragmentResult(
                "CAN_SHOW_OVERLAY_REQUEST_KEY",
                bundleOf("CAN_SHOW_OVERLAY_BUNDLE_KEY" to canShowOverlay)
            )
        }
    }

}
