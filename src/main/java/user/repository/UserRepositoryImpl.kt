/*
 * Keeps the signed-in user as a local row under a fixed id, filled from backend responses, with
 * the session tokens kept in app settings. Most login and fetch calls go through loadCurrentUser,
 * which writes the response to the store and reads back the current-user row.
 * Public-administration login goes through refreshUser instead, which also resets user settings
 * and the locale mode. Nearly every remote operation is a cold flow: nothing runs until it is
 * collected, and each emits one value. Logout and account deletion call the backend first, then
 * clear billing, analytics and every local store.
 */
package user.repository

import analytics.Analytics
import api.UserApi
import app.billing.BillingRepository
import auth.Authenticator
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import dao.UserDao
import dto.UserResponse
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.Flow
import profile.LanguageProgress
import profile.ProfileProgress
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import locale.AppLocaleController
import locale.LocaleMode
import push.PushTokenProvider
import request.UserRequest
import settings.AppSettingsRepository
import streak.StreakPrefs
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

/**
 * Implementation of the UserRepository interface.
 */
class UserRepositoryImpl(
    private val userDao: UserDao,
    private val userApi: UserApi,
    private val userSettingsRepository: UserSettingsRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val pushTokenProvider: PushTokenProvider,
    private val appLocaleController: AppLocaleController,
    private val productRepository: BillingRepository,
    private val analytics: Analytics,
    private val streakPrefs: StreakPrefs,
    private val eventBus: EventBus,
) : UserRepository {

    override suspend fun updateDailyCount(count: Int) {
        userDao.updateDailyCount(count)
    }

    /**
     * Writes the user under the current-user id whatever its own id is, so
     * observeUser(CURRENT_USER_ID) and observeIsLoggedIn see it, then stores its access token and
     * the push provider's device token.
     */
    override suspend fun saveUserSession(user: User) {
        userDao.update(
            UserMapper.toEntity(user)
                .copyWithId(CURRENT_USER_ID)
        )
        appSettingsRepository.saveAccessToken(user.token)
        appSettingsRepository.saveDeviceToken(pushTokenProvider.getToken())
    }

    override suspend fun saveUser(user: User) {
        // The temporary row does not count as a session; refreshIfChanged promotes it later.
        userDao.update(UserMapper.toEntity(user).copyWithId(TMP_USER_ID))
    }

    override suspend fun setTargetLanguage(targetLanguage: TargetLanguage){
        userDao.setTargetLanguage(targetLanguage.code)
    }

    override suspend fun setSourceLanguage(sourceLanguage: SourceLanguage){
        // The wizard saves the target language first: a signed-in user's pair goes to the backend with the source.
        observeUser(CURRENT_USER_ID).first()?.takeIf { it.token.isNotEmpty() }?.targetLanguage
            ?.let { userApi.updateLanguages(it.code, sourceLanguage.code) }
        // The local source is written only after the backend call returns, so a failed call leaves
        // the stored language unchanged; with no current user or an empty token, no call is made.
        userDao.setSourceLanguage(sourceLanguage.code)
    }

    /**
     * Promotes the temporarily stored user to the current session when it differs from the current user.
     */
    override suspend fun refreshIfChanged() {
        // Without a temporary row there is nothing to promote.
        val tmpUser = userDao.observeById(TMP_USER_ID).firstOrNull() ?: return
        // Null when no one is signed in.
        val currentUser = userDao.observeById(CURRENT_USER_ID).first()
        // Only ids are compared: temporary id 42 with no current user gives null != 42 and
        // promotes, while the same id with other fields changed does not.
        if (currentUser?.id != tmpUser.id) {
            val user = UserMapper.toUser(tmpUser)
            saveUserSession(user)
        }
    }

    /**
     * A missing row maps to null rather than being filtered out.
     */
    override fun observeUser(id: Long): Flow<User?> =
        userDao.observeById(id).map { entity -> entity?.let { UserMapper.toUser(it) } }

    /**
     * Suspends until a current-user row exists; if the flow completes first, first() throws
     * NoSuchElementException.
     */
    override suspend fun getCurrentUser(): User =
        observeUser(CURRENT_USER_ID).filterNotNull().first()

    /**
     * Signed in means a current row exists, even one whose token is empty.
     */
    override fun observeIsLoggedIn(): Flow<Boolean> =
        observeUser(CURRENT_USER_ID).map { it != null }

    /**
     * The API call runs only when the flow is collected, and again on each collection.
     */
    override fun requestPollToken(): Flow<String> = flow {
        emit(userApi.createPollToken())
    }

    override fun loginWithPollToken(pollToken: String): Flow<User> = flow {
        emit(loadCurrentUser(userApi.loginWithPollToken(pollToken)))
    }

    override fun pollLoginStatus(pollToken: String): Flow<User> = flow {
        // The empty catch swallows any failure, so a failed poll completes without emitting and
        // the caller just polls again or stops.
        emit(loadCurrentUser(userApi.pollLogin(pollToken)))
    }.catch { }

    override fun loginWithPublicAdministration(publicAdministrationAuthToken: String): Flow<User> = flow {
        // Goes through refreshUser, so unlike the other logins no ContentChanged event is
        // published.
        emit(refreshUser(publicAdministrationAuthToken))
    }

    override fun loginWithNeptun(neptunAuthToken: String, instituteId: String, neptunCode: String?): Flow<User> = flow {
        emit(loadCurrentUser(userApi.loginWithNeptun(neptunAuthToken, instituteId, neptunCode)))
    }

    override fun loginWithAccessToken(
        accessToken: String,
        currentLanguageCode: String,
        deviceName: String,
    ): Flow<User> = flow {
        emit(loadCurrentUser(userApi.loginWithAccessToken(accessToken, currentLanguageCode, deviceName)))
    }

    override fun login(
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
    ): Flow<User> = flow {
        // The terms sheet keeps its consents on the session; the login sends the marketing one, the analytics one is
        // saved on the account after it.
        val analyticsConsent = observeUser(CURRENT_USER_ID).first()?.isAnalyticalConsentAccepted == true
        // The session's consent is read before this call because loadCurrentUser below writes the
        // backend's user to the store.
        val response = userApi.authenticate(
            type,
            accessToken,
            idToken,
            deviceId,
            languageCode,
            acceptTerms,
            marketingConsent,
            onboardingRequired,
            registrationRequired,
            referralCode,
            organizationCode,
            password,
            rememberLogin,
        )
        val user = loadCurrentUser(response)
        // Consent false before login emits at once; consent true and already true on the backend
        // also emits; only true-then-false saves the setting and fetches the user again.
        if (!analyticsConsent || user.isAnalyticalConsentAccepted) return@flow emit(user)
        // first() runs the settings update and waits for its first value before the user is
        // fetched again.
        userSettingsRepository.updateSettings(mapOf(LessonIntroType.ANALYTICAL_CONSENT_ACCEPTED to true)).first()
        emit(loadCurrentUser(userApi.getUser()))
    }

    /**
     * Only a signed-in user without Pro can restore; a missing user gives false.
     */
    override fun observeRestorePurchaseAvailable(): Flow<Boolean> =
        observeUser(CURRENT_USER_ID).map { it != null && !it.isPro }

    override suspend fun markDktProfileChanged() {
        // The backend is marked first; if it throws, the local flag stays false.
        userApi.markDktProfileChanged()
        val user = getCurrentUser()
        // The row id is reset to the current-user id so the update lands on the session row.
        userDao.update(UserMapper.toEntity(user.copy(isDktProfileChanged = true)).copyWithId(CURRENT_USER_ID))
    }

    override suspend fun markOnboardingFinished() {
        // The backend is updated before the local hasSeenOnboarding flag, so a failure leaves the
        // local flag unset.
        userApi.markOnboardingFinished()
        userDao.update(UserMapper.toEntity(getCurrentUser().copy(hasSeenOnboarding = true)))
    }

    override fun fetchPublicAdministrationToken(publicAdministrationAuthToken: String): Flow<String> = flow {
        emit(userApi.createPublicAdministrationToken(publicAdministrationAuthToken))
    }

    override fun fetchNeptunUser(neptunAuthToken: String, instituteId: String, password: String?): Flow<String> = flow {
        emit(userApi.fetchNeptunToken(neptunAuthToken, instituteId, password))
    }

    override fun requestLoginWithOneTimeCodeObservable(deeplink: String): Flow<Authenticator.Status> = flow {
        // CodeRequested is emitted only after the request returns; a failure propagates without
        // any emission.
        userApi.requestOneTimeCodeLogin(deeplink)
        emit(Authenticator.Status.CodeRequested)
    }

    override fun loginWithOneTimeToken(key: String, token: String, languageCode: String): Flow<Authenticator.Status> = flow {
        emit(Authenticator.Status.LoggedIn(loadCurrentUser(userApi.loginWithOneTimeToken(key, token, languageCode))))
    }

    override fun fetchCurrentUser(): Flow<User> = flow {
        emit(loadCurrentUser(userApi.getUser()))
    }

    override fun fetchUserSettings(): Flow<Unit> = flow {
        // Stores the backend's settings; Unit only signals completion.
        userSettingsRepository.save(userApi.getUserSettings())
        emit(Unit)
    }

    override fun registerPushToken(): Flow<Unit> = flow {
        val token = pushTokenProvider.getToken()
        // Registered with the backend before being saved locally, so a failed registration keeps
        // the previously saved token.
        userApi.registerDeviceToken(token)
        appSettingsRepository.saveDeviceToken(token)
        emit(Unit)
    }

    override fun logout(): Flow<Unit> = flow {
        // The backend logout comes first: if it throws, billing, analytics and the local session
        // are all left intact.
        userApi.logout()
        productRepository.clear()
        analytics.reset()
        clearSession()
        emit(Unit)
    }

    override fun deleteAccount(): Flow<Unit> = flow {
        // Same teardown as logout, run after the backend deletes the account.
        userApi.deleteAccount()
        productRepository.clear()
        analytics.reset()
        clearSession()
        emit(Unit)
    }

    override fun changeLanguages(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage): Flow<Unit> = flow {
        userApi.updateLanguages(targetLanguage.code, sourceLanguage.code)
        // The target must be stored first: setSourceLanguage reads the stored target and, for a
        // signed-in user, sends that pair to the backend.
        setTargetLanguage(targetLanguage)
        setSourceLanguage(sourceLanguage)
        emit(Unit)
    }

    override fun setSourceLanguage(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage): Flow<User> = flow {
        // Runs changeLanguages to completion in this collector, then emits the user as stored
        // afterwards.
        changeLanguages(targetLanguage, sourceLanguage).collect()
        emit(getCurrentUser())
    }

    override fun changeLanguagesWithLevel(
        targetLanguage: TargetLanguage,
        sourceLanguage: SourceLanguage,
        level: Int,
    ): Flow<Unit> = flow {
        // The level goes only to the backend here; the stored user's currentLevel is left as it
        // is.
        userApi.updateLanguages(targetLanguage.code, sourceLanguage.code, level)
        setTargetLanguage(targetLanguage)
        setSourceLanguage(sourceLanguage)
        emit(Unit)
    }

    override fun updateLevel(level: Int): Flow<Unit> = flow {
        // Only a signed-in user's level goes to the backend (the wizard goes on after a cancelled sign-in); the level's
        // name is the backend's: it comes with the user.
        val named = if (getCurrentUser().token.isNotEmpty()) {
            userApi.updateLevel(level)
            // requireNotNull throws IllegalArgumentException when the fetched response carries no
            // user.
            UserMapper.toUser(requireNotNull(userApi.getUser().user), "").currentLevelNameDetails
        } else getCurrentUser().currentLevelNameDetails
        // Reads the current user again, then stores the new level with the name chosen above.
        userDao.update(UserMapper.toEntity(getCurrentUser().copy(currentLevel = level, currentLevelNameDetails = named)))
        emit(Unit)
    }

    /** The backend keeps progress in the user's current course only; other languages have none yet. */
    override suspend fun getProfileProgress(): ProfileProgress {
        // Without a target language there is no course, so no API call is made.
        val languageId = getCurrentUser().targetLanguage?.languageId ?: return ProfileProgress(emptyList())
        val progress = userApi.getProgress()
        // getValue throws NoSuchElementException if a key is absent; e.g. progress 40 with
        // completedLessons 0 gives one entry at 40 marked new.
        return ProfileProgress(listOf(LanguageProgress(languageId, progress.getValue("progress"), isNew = progress.getValue("completedLessons") == 0)))
    }

    override fun setDailyGoal(dailyGoal: Int): Flow<Unit> = flow {
        userApi.setDailyGoal(dailyGoal)
        emit(Unit)
    }

    override fun updateFullName(fullName: String): Flow<User> = flow {
        emit(loadCurrentUser(userApi.updateFullName(fullName)))
    }

    /**
     * Clears the streak, locale, user rows, user settings, push token and app settings in turn; a
     * throw midway leaves the later stores untouched.
     */
    private suspend fun clearSession() {
        streakPrefs.clear()
        appLocaleController.clearLocale(true)
        userDao.clear()
        userSettingsRepository.clear()
        pushTokenProvider.clear()
        appSettingsRepository.clear()
    }

    private suspend fun refreshUser(authToken: String): User {
        // Fetches the user for the given auth token; its access token and the device token are
        // saved before the user itself.
        val userData = userApi.fetchUser(UserRequest(authToken))
        appSettingsRepository.saveAccessToken(userData.token)
        appSettingsRepository.saveDeviceToken(pushTokenProvider.getToken())
        userSettingsRepository.clear()
        // The !! throws when the response has no user, and by then the tokens are already saved
        // and the settings cleared.
        userSettingsRepository.save(userData.user!!)
        return UserMapper.toEntity(userData)
            .let {
                userDao.update(it)
                // Every login on this path returns the locale mode to DEFAULT.
                appLocaleController.setLocaleMode(LocaleMode.DEFAULT)
                UserMapper.toUser(it)
            }
    }

    private suspend fun loadCurrentUser(user: UserResponse): User {
        // A missing user counts as not Pro, so a first login that returns a Pro user also
        // publishes ContentChanged.
        val wasPro = observeUser(CURRENT_USER_ID).first()?.isPro == true
        userDao.insert(UserMapper.toEntity(user))
        // The !! throws if no current-user row exists after the insert.
        return userDao.observeById(CURRENT_USER_ID)
            .first()!!
            .let { UserMapper.toUser(it) }
            // A purchase or a redeemed code changed the user's Pro state, and so the content's locks: the open lists reload.
            .also { if (it.isPro != wasPro) eventBus.publish(EventBusEvent.ContentChanged) }
    }

    private companion object {
        // Row id of the signed-in user.
        const val CURRENT_USER_ID = UserRepository.CURRENT_USER_ID
        // Row id of a user stored temporarily before it becomes the session user.
        const val TMP_USER_ID = UserRepository.TMP_USER_ID
    }

    /** The streak page [gap] of the signed-in user; the current page is kept for the streak widget and on the user. */
    override fun fetchStreak(gap: Int): Flow<EarnedStreak> = flow {
        // Waits for a signed-in user and sends its id as a string.
        val streak = userApi.fetchStreak(getCurrentUser().id.toString(), gap)
        // Only gap 0, the current page, is kept; older pages are just emitted.
        if (gap == 0) keepStreak(streak)
        emit(streak)
    }

    override fun recordLearningDay(): Flow<EarnedStreak> = flow {
        // Each recorded day returns the new current streak, which is always kept.
        val streak = userApi.recordLearningDay(getCurrentUser().id.toString())
        keepStreak(streak)
        emit(streak)
    }

    /** The current streak, as the backend counts it: for the streak widget, and on the user, whose streak the Profile shows. */
    private suspend fun keepStreak(streak: EarnedStreak) {
        // Saved for the widget first, then copied onto the user row as currentStreak.
        streakPrefs.save(streak)
        userDao.update(UserMapper.toEntity(getCurrentUser().copy(streak = streak.currentStreak)))
    }
}
