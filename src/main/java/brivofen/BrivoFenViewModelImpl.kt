/*
 * Offers a fixed menu holding every BrivoFenItem and turns a selection into an action sent on its
 * channel.
 */
package brivofen

import base.BaseViewModel
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import action.ActionChannel
import action.ActionChannels
import user.repository.UserRepository

class BrivoFenViewModelImpl(crashlytics: CrashReporter, userRepository: UserRepository) : BaseViewModel(crashlytics, userRepository), BrivoFenViewModel {
    /**
     * Seeded once with all enum entries and never updated here.
     */
    override val menuItems: StateFlow<List<BrivoFenItem>> = MutableStateFlow(BrivoFenItem.entries)

    override val actions: ActionChannel<BrivoFenAction> = ActionChannels.create(this)

    override fun selectMenuItem(menuItem: BrivoFenItem) {
        when (menuItem) {
            BrivoFenItem.Leave -> {
                // MenuActionCollector reacts to this action by closing the menu.
                actions.send(BrivoFenAction.Leave)
            }
        }
    }
}
