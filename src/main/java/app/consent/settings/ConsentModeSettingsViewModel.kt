/*
 * Declares what a consent settings screen binds to: a loading flag, a list of switch items and a
 * save trigger.
 */
package app.consent.settings

import mvi.MviViewModel
import settingslist.SettingsItem
import kotlinx.coroutines.flow.StateFlow
import drariria.DrariRiaView
import base.BaseView

interface ConsentModeSettingsViewModel: BaseView, DrariRiaView, MviViewModel<StreakAction> {

    val isLoading: StateFlow<Boolean>
    val items: StateFlow<List<SettingsItem>>
    fun onSaveButtonClicked()
}
