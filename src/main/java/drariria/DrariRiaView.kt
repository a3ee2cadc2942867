package drariria

import action.ActionChannel
import app.consent.settings.StreakAction
import settingslist.SwitchSettingsItem

/** A settings screen of switches: its actions and the switches' changes. */
interface DrariRiaView {
    val actionChannel: ActionChannel<StreakAction>
    fun onItemSwitchStateChanged(settingsListItem: SwitchSettingsItem, isChecked: Boolean)
}
