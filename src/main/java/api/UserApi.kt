package api

import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.network.ApiClient
import dto.UserDto
import dto.UserResponse
import request.UserRequest
import streak.StreakApi

/** The backend's accounts, tokens and profile calls. Every call after sign-in carries the session's token. */
class UserApi(private val client: ApiClient) {

    suspend fun authenticate(
        provider: AuthenticationProvider,
        accessToken: String?,
        idToken: String?,
        deviceId: String,
        languageCode: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        registrationRequired: Boolean,
        referralCode: String?,
        organizationCode: String?,
        password: String?,
        rememberLogin: Boolean,
    ): UserResponse = client.post(
        "api/auth/login",
        mapOf(
            "provider" to provider.name,
            "accessToken" to accessToken,
            "idToken" to idToken,
            "deviceId" to deviceId,
            "languageCode" to languageCode,
            "acceptTerms" to acceptTerms,
            "marketingConsent" to marketingConsent,
            "onboardingRequired" to onboardingRequired,
            "registrationRequired" to registrationRequired,
            "referralCode" to referralCode,
            "organizationCode" to organizationCode,
            "password" to password,
            "rememberLogin" to rememberLogin,
        ),
    )

    suspend fun createPollToken(): String = client.post<Map<String, String>>("api/auth/poll-tokens").getValue("pollToken")

    suspend fun loginWithPollToken(pollToken: String): UserResponse = client.post("api/auth/poll-tokens/$pollToken/login")

    /** The user once the poll token is confirmed; HTTP 204 (no user) until then. */
    suspend fun pollLogin(pollToken: String): UserResponse = client.get("api/auth/poll-tokens/$pollToken")

    suspend fun loginWithNeptun(neptunAuthToken: String, instituteId: String, neptunCode: String?): UserResponse =
        client.post("api/auth/neptun", mapOf("authToken" to neptunAuthToken, "instituteId" to instituteId, "neptunCode" to neptunCode))

    suspend fun loginWithAccessToken(accessToken: String, languageCode: String, deviceName: String): UserResponse =
        client.post("api/auth/access-token", mapOf("accessToken" to accessToken, "languageCode" to languageCode, "deviceName" to deviceName))

    /** The user an institution's token stands for (public administration). */
    suspend fun fetchUser(request: UserRequest): UserResponse = client.post("api/auth/public-administration", request)

    /** Signs in with the key and token of a one-time deeplink. */
    suspend fun loginWithOneTimeToken(key: String, token: String, languageCode: String): UserResponse =
        client.post("api/auth/one-time-token", mapOf("key" to key, "token" to token, "languageCode" to languageCode))

    /** Asks for a one-time code login from a deeplink; the backend answers with the code's state. */
    suspend fun requestOneTimeCodeLogin(deeplink: String): Map<String, String> =
        client.post("api/auth/one-time-code", mapOf("deeplink" to deeplink))

    /** Starts a public-administration login: the backend sends the verification e-mail and answers a poll token. */
    suspend fun createPublicAdministrationToken(authToken: String): String =
        client.post<Map<String, String>>("api/auth/public-administration/poll-tokens", mapOf("authToken" to authToken)).getValue("pollToken")

    /** Checks a Neptun student's token and answers the institute's access token for them. */
    suspend fun fetchNeptunToken(neptunAuthToken: String, instituteId: String, password: String?): String =
        client.post<Map<String, String>>("api/auth/neptun/token", mapOf("authToken" to neptunAuthToken, "instituteId" to instituteId, "password" to password))
            .getValue("accessToken")

    suspend fun getUser(): UserResponse = client.get("api/user")

    suspend fun getUserSettings(): UserDto = client.get("api/user/settings")

    suspend fun updateUserSettings(settings: Map<String, Boolean>): UserDto = client.put("api/user/settings", mapOf("settings" to settings))

    suspend fun registerDeviceToken(token: String?) {
        client.post<Unit>("api/user/device-tokens", mapOf("token" to token))
    }

    suspend fun logout() {
        client.post<Unit>("api/auth/logout")
    }

    suspend fun deleteAccount() {
        client.delete<Unit>("api/user")
    }

    suspend fun updateLanguages(targetLanguage: String, sourceLanguage: String, level: Int? = null) {
        client.put<Unit>("api/user/languages", mapOf("targetLanguage" to targetLanguage, "sourceLanguage" to sourceLanguage, "level" to level))
    }

    /** The user's progress in their course: "completedLessons" and "progress" (percent). */
    suspend fun getProgress(): Map<String, Int> = client.get("progress")

    suspend fun updateLevel(level: Int) {
        client.put<Unit>("api/user/level", mapOf("level" to level))
    }

    suspend fun setDailyGoal(dailyGoal: Int) {
        client.put<Unit>("api/user/daily-goal", mapOf("dailyGoal" to dailyGoal))
    }

    suspend fun updateFullName(fullName: String): UserResponse = client.put("api/user/name", mapOf("fullName" to fullName))

    /** Notes that the DKT user chose to change their profile. */
    suspend fun markDktProfileChanged() {
        client.put<Unit>("api/user/dkt-profile-changed")
    }

    suspend fun markOnboardingFinished() {
        client.put<Unit>("api/user/onboarding-finished")
    }

    suspend fun fetchStreak(userId: String, gap: Int): EarnedStreak = StreakApi(client).fetchStreak(userId, gap)

    suspend fun recordLearningDay(userId: String): EarnedStreak = StreakApi(client).recordLearningDay(userId)
}
