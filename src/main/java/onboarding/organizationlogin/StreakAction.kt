package onboarding.organizationlogin

/** What the organisation login form asks its view to do. */
sealed class StreakAction {
    data object HideKeyboard : StreakAction()
    /** Back to the host, with the USER_CREDENTIALS result: the user is signed in. */
    data object Back : StreakAction()
}
