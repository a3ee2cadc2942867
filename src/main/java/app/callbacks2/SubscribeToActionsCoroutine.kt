/*
 * Turns each NavigationEvent from the activity's view model into a screen change: finishing,
 * showing the menu, opening the shop, or showing a parent gate before the shop. run suspends while
 * the actions channel is collected and returns only when collection ends.
 */
package app.callbacks2

import androidx.core.os.bundleOf
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import com.belriria.student.feature.classroom.parent.ClassroomActivity
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment
import kotlinx.coroutines.flow.FlowCollector
import shop.openShop

class SubscribeToActionsCoroutine(private val activity: com.belriria.student.feature.classroom.parent.ClassroomActivity) {
    suspend fun run() {
        activity.viewModel.actions.collect(ActionCollector(activity))
    }
    class ActionCollector(private val activity: com.belriria.student.feature.classroom.parent.ClassroomActivity) :
        FlowCollector<NavigationEvent> {
        override suspend fun emit(value: NavigationEvent) {
            when (value) {
                NavigationEvent.NavigateBack -> {
                    // Finishing the activity is the whole back action; no result is set.
                    activity.finish()
                }
                NavigationEvent.ShowMenu -> {
                    // The menu is not shown again while it is already the topmost fragment.
                    val lastFragment = activity.supportFragmentManager.fragments.lastOrNull()
                    if (activity.supportFragmentManager.fragments.isEmpty() ||
                        lastFragment !is BrivoFenFragment) {
                        // The menu is shown with a null tag, so the check above can only recognize
                        // it by type.
                        BrivoFenFragment().show(activity.supportFragmentManager, null)
                    }
                }
                NavigationEvent.NavigateToShop -> {
                    // Non-kids users reach the shop directly, without the gate.
                    activity.openShop(ShopActivityStartDestination.Shop)
                }
                NavigationEvent.ShowBravoFenForShop -> {
                    // The listener is registered before the dialog is shown, so the shop opens
                    // only after the gate posts its success under "parent_gate_request_key". A
                    // later registration replaces this one for the same key.
                    activity.supportFragmentManager.setFragmentResultListener(
                        "parent_gate_request_key",
                        activity
                    ) { _, result ->
                        if (result.getString("parent_gate_result_key") == "parent_gate_success") {
                            activity.openShop(ShopActivityStartDestination.Shop)
                        }
                    }
                    val fragment = BravoFenDialogFragment()
                    // The instruction text is passed as a resource id in the arguments. The tag
                    // "BravoFenDialogFragment" names the dialog in the fragment manager.
                    fragment.arguments = bundleOf(
                        "instruction_resource_id" to R.string.parent_gate_shop_instructions
                    )
                    fragment.show(activity.supportFragmentManager, "BravoFenDialogFragment")
                }
            }
        }
    }
}
