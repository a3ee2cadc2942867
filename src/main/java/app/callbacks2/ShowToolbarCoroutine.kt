package app.callbacks2

import com.belriria.student.feature.classroom.parent.ClassroomActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Manages the collection of the showMenu flow to control the visibility of the toolbar's menu
 * in ClassroomActivity.
 */
class ShowToolbarCoroutine(private val activity: ClassroomActivity) {

    /**
     * Call this method to start collecting the showMenu flow and
     * update the toolbar's menu accordingly.
     */
    suspend fun run() {
        // Suspends for as long as subscribe does. Every Boolean pushed is passed unchanged to
        // updateToolbar.
        activity.viewModel.showMenu.collect(ToolbarVisibilityCollector(activity))
    }

    private class ToolbarVisibilityCollector(
        private val activity: ClassroomActivity
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // Calls the toolbar hide/show logic in ClassroomActivity
            ClassroomActivity.updateToolbar(activity, value)
        }
    }
}
