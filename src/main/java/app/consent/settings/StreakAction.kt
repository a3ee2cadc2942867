package app.consent.settings

sealed class StreakAction {
    /** The consents are saved: back to the settings. */
    data object Open : StreakAction()
}
