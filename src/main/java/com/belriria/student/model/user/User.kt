package com.belriria.student.model.user

import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage

/**
 * The user of the app, as the backend describes them and the session store keeps them (row 100 the
 * signed-in user, row 99 a user kept aside). [token] is the access token of the session.
 */
data class User(
    val id: Long,
    val availableXP: Int = 0,
    val hasSeenOnboarding: Boolean = false,
    val isTrialUsed: Boolean = false,
    val isGuest: Boolean = false,
    val isTeacher: Boolean = false,
    val isSchoolMember: Boolean = false,
    val email: String = "",
    val isNewsletterSubscribed: Boolean = false,
    val isSoundEnabled: Boolean = true,
    val streak: Int = 0,
    val currentLevelNameDetails: LevelNameDetails = LevelNameDetails(0, "", "", ""),
    val subscriptionState: SubscriptionState = SubscriptionState(Payment(), Promotion()),
    val fullName: String = "",
    val token: String = "",
    val authenticationProvider: AuthenticationProvider? = null,
    val targetLanguage: TargetLanguage? = null,
    val sourceLanguage: SourceLanguage? = null,
    val currentLevel: Int = 0,
    val dailyGoal: Int = 0,
    val dailyCount: Int = 0,
    val isPro: Boolean = false,
    val hasTrialPeriod: Boolean = false,
    val isDktMember: Boolean = false,
    val isDktParent: Boolean = false,
    val isNeptunMember: Boolean = false,
    val isPublicAdministrationMember: Boolean = false,
    val isOrganizationMember: Boolean = false,
    val isUnknownTimeTraveller: Boolean = false,
    val isLevelChooserEnabled: Boolean = true,
    val isDktProfileChanged: Boolean = false,
    val onboardingLessonId: Long? = null,
    val invitationCode: String? = null,
    val promotionCode: PromotionCode? = null,
    val isTermsAndConditionsAccepted: Boolean = false,
    val isPrivacyPolicyAccepted: Boolean = false,
    val isMarketingConsentAccepted: Boolean = false,
    val isAnalyticalConsentAccepted: Boolean = false,
    /** The share (0..1) of the current level's lessons done, and whether the last lesson's result completed the level. */
    val levelUpRatio: Float = 0f,
    val isLevelUp: Boolean = false,
) {
    /** Onboarding is finished once the user has gone through it (the backend keeps the flag). */
    fun isOnboardingFinished(): Boolean = hasSeenOnboarding

    /** The level the user is on and how far through it, as the backend tells. */
    val level: UserLevel get() = UserLevel(currentLevel, levelUpRatio, isLevelUp)

    /** Receiver of the defaults (createDefaultUser). */
    companion object Defaults
}

/** A level and the share of it done; [isLevelUp] when the last lesson raised it. */
data class UserLevel(val level: Int, val levelUpRatio: Float, val isLevelUp: Boolean = false)

/** The user's level as the backend names it, with its icon's name. */
data class LevelNameDetails(
    val level: Int,
    val displayLevel: String,
    val displayName: String,
    val icon: String?,
)

data class SubscriptionState(
    val payment: Payment,
    val promotion: Promotion,
)

/** The user's subscription payment: where it was bought and what; [chargedAlertInfo] when a charge is due. */
data class Payment(
    val isPayInitialized: Boolean = false,
    val subscriptionProvider: SubscriptionProvider = SubscriptionProvider.BELRIRIA,
    val productId: String = "",
    val isCrossPlatformSubscription: Boolean = false,
    val chargedAlertInfo: ChargedAlertInfo? = null,
)

/** An upcoming charge of the subscription, shown to the user once. */
data class ChargedAlertInfo(
    val productId: String,
    val chargeDate: String,
)

data class Promotion(
    val isApplied: Boolean = false,
)

enum class SubscriptionProvider { BELRIRIA, GOOGLE_PLAY, IOS, WEB }

/** How the user signed in. */
enum class AuthenticationProvider { FACEBOOK, GOOGLE, ORGANIZATION_CODE, TRIAL, DKT, NEPTUN, PUBLIC_ADMINISTRATION }

/** A promotion code the user redeemed, with its coupon. */
data class PromotionCode(
    val code: String,
    val coupon: Coupon? = null,
)

data class Coupon(
    val type: CouponType,
)

enum class CouponType { PRO, DISCOUNT }
