package com.belriria.student.feature.onboarding

import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import com.belriria.student.feature.deeplink.model.DeeplinkAction as Deeplink

/** What the onboarding host is told to do next. */
sealed class OnboardingAction {
    data class DeeplinkAction(val action: Deeplink.PromotionCode) : OnboardingAction()
    data class DktProfileRedirect(val dktRedirect: Deeplink.DktRedirect?) : OnboardingAction()
    /** The B2C → DKT switch of a user signed in with another provider (kept aside), [isPro] as that user is. */
    data class B2cToDktLogin(val isPro: Boolean) : OnboardingAction()
    data class TermsAndConditions(val termsAndConditionsType: TermsAndConditionsType) : OnboardingAction()
    data object DktParentWelcome : OnboardingAction()
    /** The DKT link's assigned lesson, or the sales page when it is [locked]. */
    data class OpenDktLesson(val arguments: LessonArguments, val locked: Boolean) : OnboardingAction()
    data object ProCoupon : OnboardingAction()
    data object DiscountCoupon : OnboardingAction()
    /** On to the next onboarding screen (the language wizard). */
    data object Navigate : OnboardingAction()
    /** Onboarding is done: on to the dashboard. */
    data object OnboardingFinished : OnboardingAction()
    /** The public administration's sign-in e-mail went out: the e-mail check waits for its link. */
    data class PublicAdministrationEmailCheck(val authToken: String, val pollToken: String) : OnboardingAction()
    /** Ask once for marketing and analytics consent (the consent choice dialog). */
    data object ConsentRequest : OnboardingAction()
    /** Ask for the notification permission before the login (Android 13 and later). */
    data object NotificationPermission : OnboardingAction()
}
