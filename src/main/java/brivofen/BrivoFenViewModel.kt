/*
 * Defines the menu screen's view model: a flow of menu items plus an entry point for selecting
 * one.
 */
package brivofen

import base.BaseView
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

interface BrivoFenViewModel : BaseView, MviViewModel<BrivoFenAction> {
    val menuItems: StateFlow<List<BrivoFenItem>>
    fun selectMenuItem(menuItem: BrivoFenItem)
}
