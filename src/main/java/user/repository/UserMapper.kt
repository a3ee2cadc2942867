/*
 * Converts between three shapes of a user: the backend's UserDto, the domain User and the stored
 * UserEntity row. A backend answer goes from UserDto to User to UserEntity. On reading back, the
 * row's JSON is parsed into a User and the row's column values replace the JSON's. Languages are
 * stored as codes in their own columns and set to null in the JSON, so every load resolves them
 * again from those codes.
 */
package user.repository

import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.LevelNameDetails
import com.belriria.student.model.user.Payment
import com.belriria.student.model.user.Promotion
import com.belriria.student.model.user.SubscriptionProvider
import com.belriria.student.model.user.SubscriptionState
import com.belriria.student.model.user.User
import com.belriria.student.model.user.resolveTargetLanguage
import com.belriria.student.model.user.sourceLanguageByCode
import com.google.gson.Gson
import dao.UserEntity
import dto.UserDto
import dto.UserResponse

/** Maps the backend's users and the stored rows to [User]s and back. */
object UserMapper {

    /**
     * Serializes and parses the User fields that have no column of their own.
     */
    private val gson = Gson()

    /** A user to store: the languages by code, the rest as JSON. The row is the signed-in user's until moved. */
    fun toEntity(user: User): UserEntity = UserEntity(
        rowId = UserRepository.CURRENT_USER_ID,
        id = user.id,
        token = user.token,
        targetLanguage = user.targetLanguage?.code,
        sourceLanguage = user.sourceLanguage?.code,
        dailyCount = user.dailyCount,
        data = gson.toJson(user.copy(targetLanguage = null, sourceLanguage = null)),
    )

    /** The signed-in user as the backend sent them; throws when the answer holds no user. */
    fun toEntity(response: UserResponse): UserEntity =
        toEntity(toUser(requireNotNull(response.user) { "The answer holds no user" }, response.token.orEmpty()))

    /**
     * The target language comes from resolveTargetLanguage, which takes the stored code together
     * with the three membership flags and the current level, so the result is not the code alone.
     */
    fun toUser(entity: UserEntity): User {
        // Gson fills the User from the JSON, and the language fields come back null because
        // toEntity wrote them that way.
        val stored = gson.fromJson(entity.data, User::class.java)
        // The copy keeps the JSON's other fields and replaces only these five.
        return stored.copy(
            id = entity.id,
            token = entity.token,
            dailyCount = entity.dailyCount,
            targetLanguage = resolveTargetLanguage(
                stored.isPublicAdministrationMember,
                stored.isDktMember,
                stored.isNeptunMember,
                entity.targetLanguage,
                stored.currentLevel,
            ),
            sourceLanguage = sourceLanguageByCode(entity.sourceLanguage),
        )
    }

    /**
     * Builds a User from the backend fields. A TRIAL provider marks a guest, a product id marks
     * payment as started, and a WEB or IOS provider marks a cross-platform subscription. An absent
     * subscription provider defaults to BELRIRIA, while a provider name that matches no enum
     * constant makes valueOf throw IllegalArgumentException. A missing email, name, product id or
     * level name becomes an empty string, and the promotion always starts as not applied.
     */
    fun toUser(dto: UserDto, token: String): User = User(
        id = dto.id,
        availableXP = dto.availableXP,
        hasSeenOnboarding = dto.hasSeenOnboarding,
        isTrialUsed = dto.isTrialUsed,
        isGuest = dto.provider == AuthenticationProvider.TRIAL.name,
        isTeacher = dto.isTeacher,
        isSchoolMember = dto.isSchoolMember,
        email = dto.email.orEmpty(),
        isNewsletterSubscribed = dto.isNewsletterSubscribed,
        streak = dto.streak,
        currentLevelNameDetails = LevelNameDetails(dto.currentLevel, dto.currentLevel.toString(), dto.levelName.orEmpty(), dto.levelIcon),
        subscriptionState = SubscriptionState(
            Payment(
                isPayInitialized = dto.productId != null,
                subscriptionProvider = dto.subscriptionProvider?.let { SubscriptionProvider.valueOf(it) } ?: SubscriptionProvider.BELRIRIA,
                productId = dto.productId.orEmpty(),
                isCrossPlatformSubscription = dto.subscriptionProvider == SubscriptionProvider.WEB.name ||
                    dto.subscriptionProvider == SubscriptionProvider.IOS.name,
            ),
            Promotion(isApplied = false),
        ),
        fullName = dto.fullName.orEmpty(),
        token = token,
        authenticationProvider = dto.provider?.let { AuthenticationProvider.valueOf(it) },
        targetLanguage = resolveTargetLanguage(dto.isPublicAdministrationMember, dto.isDktMember, dto.isNeptunMember, dto.targetLanguage, dto.currentLevel),
        sourceLanguage = sourceLanguageByCode(dto.sourceLanguage),
        currentLevel = dto.currentLevel,
        dailyGoal = dto.dailyGoal,
        isPro = dto.isPro,
        hasTrialPeriod = dto.hasTrialPeriod,
        isDktMember = dto.isDktMember,
        isDktParent = dto.isDktParent,
        isNeptunMember = dto.isNeptunMember,
        isPublicAdministrationMember = dto.isPublicAdministrationMember,
        isOrganizationMember = dto.isOrganizationMember,
        onboardingLessonId = dto.onboardingLessonId,
        invitationCode = dto.invitationCode,
        promotionCode = dto.promotionCode,
        isTermsAndConditionsAccepted = dto.termsAccepted,
        isPrivacyPolicyAccepted = dto.privacyPolicyAccepted,
        isMarketingConsentAccepted = dto.marketingAccepted,
        isAnalyticalConsentAccepted = dto.analyticsAccepted,
        levelUpRatio = dto.levelUpRatio,
        isLevelUp = dto.isLevelUp,
    )
}
