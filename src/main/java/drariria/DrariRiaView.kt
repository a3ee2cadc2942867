package drariria

import action.ActionChannel
import app.consent.settings.StreakAction
import settingslist.SwitchSettingsItem
import toggle.ToggleViewModel

/** A settings screen of switches: its actions and the switches' changes (a switch row's model). */
interface DrariRiaView : ToggleViewModel {
    val actionChannel: ActionChannel<StreakAction>
    fun onItemSwitchStateChanged(settingsListItem: SwitchSettingsItem, isChecked: Boolean)
}
