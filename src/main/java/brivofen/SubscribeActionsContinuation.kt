/*
 * Collects the view model's actions into a MenuActionCollector bound to this fragment.
 */
package brivofen

import com.belriria.student.feature.classroom.menu.BrivoFenFragment

suspend fun BrivoFenFragment.subscribeToActions() {
    val target = viewModel.actions
    target.collect(MenuActionCollector<BrivoFenAction>(this))
}
