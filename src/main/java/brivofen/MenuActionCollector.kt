/*
 * Handles the menu's actions on the fragment side: Leave dismisses the menu and then shows the
 * leave dialog.
 */
package brivofen

import com.belriria.student.feature.classroom.leave.BrivoFenLeaveFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment
import kotlinx.coroutines.flow.FlowCollector

class MenuActionCollector<T>(private val fragment: BrivoFenFragment) : FlowCollector<BrivoFenAction> {
    override suspend fun emit(value: BrivoFenAction) {
        when (value) {
            BrivoFenAction.Leave -> {
                fragment.dismiss()
                // The dialog is shown through the parent fragment manager, without a tag.
                BrivoFenLeaveFragment().show(fragment.parentFragmentManager, null)
            }
        }
    }
}
