package app.settings.shared

/**
 * What the settings host does for the shared view model: run a provider's login, show the pro status, open the
 * consent settings, close, leave the deleted account.
 */
sealed class SettingsEvent {
    data object FacebookLogin : SettingsEvent()
    data object GoogleLogin : SettingsEvent()
    data class ProStatus(val isPro: Boolean) : SettingsEvent()
    data object Authenticated : SettingsEvent()
    data object ConsentSettings : SettingsEvent()
    data object Dismiss : SettingsEvent()
    /** The account is deleted and its data here cleared: on to the launcher. */
    data object AccountDeleted : SettingsEvent()
}
