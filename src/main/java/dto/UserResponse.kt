package dto

import com.belriria.student.model.user.PromotionCode

/** The backend's answer to a login or a profile call: the session's access token and the user. */
data class UserResponse(
    val token: String? = null,
    val user: UserDto? = null,
)

/** The user as the backend sends it; languages by code, the user's settings as named flags. */
data class UserDto(
    val id: Long = 0,
    val email: String? = null,
    val fullName: String? = null,
    val provider: String? = null,
    val targetLanguage: String? = null,
    val sourceLanguage: String? = null,
    val currentLevel: Int = 0,
    val levelName: String? = null,
    val levelIcon: String? = null,
    /** The share (0..1) of the current level's lessons done; with a lesson's result, whether it completed the level. */
    val levelUpRatio: Float = 0f,
    val isLevelUp: Boolean = false,
    val dailyGoal: Int = 0,
    val streak: Int = 0,
    val availableXP: Int = 0,
    val isPro: Boolean = false,
    val hasTrialPeriod: Boolean = false,
    val isTrialUsed: Boolean = false,
    val hasSeenOnboarding: Boolean = false,
    val isTeacher: Boolean = false,
    val isSchoolMember: Boolean = false,
    val isNewsletterSubscribed: Boolean = false,
    val isDktMember: Boolean = false,
    val isDktParent: Boolean = false,
    val isNeptunMember: Boolean = false,
    val isPublicAdministrationMember: Boolean = false,
    val isOrganizationMember: Boolean = false,
    val invitationCode: String? = null,
    /** The promotion code the user redeemed last, with its coupon. */
    val promotionCode: PromotionCode? = null,
    val onboardingLessonId: Long? = null,
    val termsAccepted: Boolean = false,
    val privacyPolicyAccepted: Boolean = false,
    val marketingAccepted: Boolean = false,
    val analyticsAccepted: Boolean = false,
    val subscriptionProvider: String? = null,
    val productId: String? = null,
    val settings: Map<String, Boolean>? = null,
)
