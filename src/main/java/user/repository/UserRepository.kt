package user.repository

import auth.Authenticator
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.Flow
import profile.ProfileProgress

/**
 * The signed-in user's session and profile (UserRepositoryImpl). Users are kept in rows: [CURRENT_USER_ID]
 * is the signed-in user, [TMP_USER_ID] a user kept aside until it becomes the session's.
 */
interface UserRepository {

    suspend fun updateDailyCount(count: Int)

    /** Stores [user] as the signed-in user (row 100), with its tokens. */
    suspend fun saveUserSession(user: User)

    /** Stores [user] aside (row 99), leaving the session as it is. */
    suspend fun saveUser(user: User)

    suspend fun setTargetLanguage(targetLanguage: TargetLanguage)

    suspend fun setSourceLanguage(sourceLanguage: SourceLanguage)

    /** Changes the source language of [targetLanguage]'s course on the backend, then here; the user as stored. */
    fun setSourceLanguage(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage): Flow<User>

    /** Promotes the user kept aside to the session when it is another user. */
    suspend fun refreshIfChanged()

    /** The user stored in row [id] (by default the signed-in user), or null. */
    fun observeUser(id: Long = CURRENT_USER_ID): Flow<User?>

    /** The signed-in user; suspends until there is one. */
    suspend fun getCurrentUser(): User

    fun observeIsLoggedIn(): Flow<Boolean>

    /** Whether the user may restore a purchase made in the store (a signed-in user who is not pro). */
    fun observeRestorePurchaseAvailable(): Flow<Boolean>

    /** Notes that the DKT user chose to change their profile. */
    suspend fun markDktProfileChanged()

    /** Notes that the user went through the onboarding: later starts open the dashboard. */
    suspend fun markOnboardingFinished()

    fun requestPollToken(): Flow<String>

    fun loginWithPollToken(pollToken: String): Flow<User>

    fun pollLoginStatus(pollToken: String): Flow<User>

    fun loginWithPublicAdministration(publicAdministrationAuthToken: String): Flow<User>

    fun loginWithNeptun(neptunAuthToken: String, instituteId: String, neptunCode: String?): Flow<User>

    fun loginWithAccessToken(accessToken: String, currentLanguageCode: String, deviceName: String): Flow<User>

    /**
     * Signs in (or, with [registrationRequired], signs up) with the [type]'s credentials: a Facebook
     * [accessToken], a Google [idToken], an [organizationCode] with its [password], or none for a trial.
     */
    fun login(
        rememberLogin: Boolean,
        accessToken: String?,
        idToken: String?,
        type: AuthenticationProvider,
        deviceId: String,
        languageCode: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        registrationRequired: Boolean,
        referralCode: String?,
        organizationCode: String?,
        password: String?,
    ): Flow<User>

    fun fetchCurrentUser(): Flow<User>

    /** Starts a public-administration login; answers the poll token of its e-mail verification. */
    fun fetchPublicAdministrationToken(publicAdministrationAuthToken: String): Flow<String>

    /** Checks a Neptun student's token; answers the access token to sign in with. */
    fun fetchNeptunUser(neptunAuthToken: String, instituteId: String, password: String?): Flow<String>

    /** A one-time code login from a deeplink: the backend sends the code. */
    fun requestLoginWithOneTimeCodeObservable(deeplink: String): Flow<Authenticator.Status>

    /** Signs in with the key and token of a one-time deeplink. */
    fun loginWithOneTimeToken(key: String, token: String, languageCode: String): Flow<Authenticator.Status>

    fun fetchUserSettings(): Flow<Unit>

    fun registerPushToken(): Flow<Unit>

    fun logout(): Flow<Unit>

    fun deleteAccount(): Flow<Unit>

    fun changeLanguages(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage): Flow<Unit>

    fun changeLanguagesWithLevel(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage, level: Int): Flow<Unit>

    fun updateLevel(level: Int): Flow<Unit>

    /** The user's progress in each language learned so far. */
    suspend fun getProfileProgress(): ProfileProgress

    fun setDailyGoal(dailyGoal: Int): Flow<Unit>

    fun updateFullName(fullName: String): Flow<User>

    /** The signed-in user's streak calendar, [gap] pages back from the current page (0). */
    fun fetchStreak(gap: Int): Flow<EarnedStreak>

    /** Records today as a day the signed-in user learned on (a finished lesson); the streak's current page. */
    fun recordLearningDay(): Flow<EarnedStreak>

    companion object {
        /** Row id of the signed-in user. */
        const val CURRENT_USER_ID = 100L

        /** Row id of a user stored temporarily before it becomes the session user. */
        const val TMP_USER_ID = 99L
    }
}
