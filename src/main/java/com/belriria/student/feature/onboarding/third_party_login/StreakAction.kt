package com.belriria.student.feature.onboarding.third_party_login

/** What the third-party login sheet hands back to its host: the provider tapped, or a dismiss. */
sealed class StreakAction {
    data object Facebook : StreakAction()
    data object Google : StreakAction()
    data object Dkt : StreakAction()
    data object OrganizationCode : StreakAction()
    data object Dismiss : StreakAction()
}
