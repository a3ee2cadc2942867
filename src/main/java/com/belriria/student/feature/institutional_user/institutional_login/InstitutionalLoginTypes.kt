package com.belriria.student.feature.institutional_user.institutional_login

/** Whether the B2C user of the switch is signed in on this device already (kept aside, row 99) or has to sign in first. */
enum class DktLoginRequirement { LOGGED_IN_ALREADY, NEED_TO_LOGIN }

/** Which FAQ tells how to cancel a subscription the app can't cancel: bought on iOS (619) or elsewhere (620). */
enum class CancelSubscriptionFaqType { IOS, GENERIC }

/** The steps of the institutional login screen. */
sealed class InstitutionalLoginStep {
    data object B2cToDktLogin : InstitutionalLoginStep()
    data object B2cToDktLoginSuccessLoggedInUser : InstitutionalLoginStep()
    data object B2cToDktLoginSuccessTrialUser : InstitutionalLoginStep()
    data object CancelSubscription : InstitutionalLoginStep()
    data object CancelSubscriptionSuccess : InstitutionalLoginStep()
    data object CancelSubscriptionError : InstitutionalLoginStep()
    data object CancelSubscriptionReadFaqAgain : InstitutionalLoginStep()
    data object PublicAdministrationLoginVerification : InstitutionalLoginStep()
    data object PublicAdministrationAuthSuccess : InstitutionalLoginStep()
    data class PublicAdministrationAuthError(val throwable: Throwable) : InstitutionalLoginStep()
}

/** What the view of the institutional login does next; a [LoginStateUpdate] comes back through updateState. */
sealed class InstitutionalLoginEffect {
    data object NavigateToLogin : InstitutionalLoginEffect()
    data object OpenLogin : InstitutionalLoginEffect()
    data object Close : InstitutionalLoginEffect()
    data object LoggedInAlreadyEffect : InstitutionalLoginEffect()
    data object NeedToLoginEffect : InstitutionalLoginEffect()
    data object PublicAdministrationAuthSuccess : InstitutionalLoginEffect()
    data class CancelSubscriptionFaq(val type: CancelSubscriptionFaqType) : InstitutionalLoginEffect()
    data class CancelSubscriptionFaqDismissed(val type: CancelSubscriptionFaqType) : InstitutionalLoginEffect()
    data class LoginStateUpdate(
        val step: InstitutionalLoginStep,
        val isPro: Boolean,
        val dktLoginRequirement: DktLoginRequirement?,
        val cancelSubscriptionFaqType: CancelSubscriptionFaqType? = null,
        val publicAdministrationAuthToken: String? = null,
    ) : InstitutionalLoginEffect()
}

/** The handler and retry that the institutional login's steps set on the view model's handleErrors. */
class CustomErrorHandling {
    /** Answers whether the default handling (record, show) still applies. */
    var customErrorHandler: suspend (Throwable) -> Boolean = { true }
    var onRetry: (suspend () -> Unit)? = null
}
