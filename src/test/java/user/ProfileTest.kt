/*
 * Checks that the user repository sends profile edits and settings to the backend and that they
 * also reach the local store. Each test signs in as a trial user and makes its changes through the
 * repository's flows. It then compares the locally stored user or settings with what a fresh fetch
 * from the backend returns.
 */
package user

import backend.UserRoutes
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import usersettings.LessonIntroType

/** A20: profile sync and edits go to the backend first, then to the local store. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : UserTestSupport() {

    @Test
    fun editsReachTheBackendAndTheStoredUser() = runBlocking {
        val repository = user.userRepository
        user.authenticator.loginAsTrial(null, true, true, false, true).first()
        // The course code at level 3 resolves to a target language. The !! fails the test if it
        // resolves to null.
        val businessEnglish = resolveTargetLanguage(false, false, false, CourseRes.EN_SP_BUSINESS.code, 3)!!
        repository.changeLanguagesWithLevel(businessEnglish, SourceLanguage(LanguageRes.HU), 3).first()
        repository.setDailyGoal(20).first()
        assertEquals("Ada Lovelace", repository.updateFullName("Ada Lovelace").first().fullName)

        // getCurrentUser reads the local store, while fetchCurrentUser below asks the backend
        // again.
        val stored = repository.getCurrentUser()
        assertEquals(CourseRes.EN_SP_BUSINESS, stored.targetLanguage!!.course!!.courseRes)
        assertEquals("hu", stored.sourceLanguage!!.code)
        val fetched = repository.fetchCurrentUser().first()
        assertEquals(3, fetched.currentLevel)
        assertEquals(20, fetched.dailyGoal)

        val english = repository.setSourceLanguage(businessEnglish, SourceLanguage(LanguageRes.EN)).first()
        assertEquals("en", english.sourceLanguage!!.code)

        // Level 12 is refused by the backend with a 400, surfaced as BelririaApiError.
        val outOfRange = runCatching { repository.updateLevel(12).first() }.exceptionOrNull()
        assertEquals(400, (outOfRange as BelririaApiError).code)
    }

    @Test
    fun settingsAndPushTokenAreSynced() = runBlocking {
        val signedIn = user.authenticator.loginAsTrial(null, true, true, false, true).first()
        user.userSettingsRepository.updateSettings(mapOf(LessonIntroType.MARKETING_CONSENT_ACCEPTED to true)).first()
        // With the local settings cleared, the true read below can only come from the backend
        // through fetchUserSettings.
        user.userSettingsRepository.clear()
        user.userRepository.fetchUserSettings().first()
        assertTrue(user.userSettingsRepository.getBoolean(LessonIntroType.MARKETING_CONSENT_ACCEPTED, false).first())

        user.userRepository.registerPushToken().first()
        val token = user.pushTokenProvider.getToken()
        // The backend stores device tokens by user id, and the same token is kept in the app
        // settings.
        assertEquals(token, UserRoutes.of(backend).deviceTokens[signedIn.id])
        assertEquals(token, user.appSettingsRepository.getDeviceToken())
    }
}
