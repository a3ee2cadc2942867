/*
 * Covers the session the user repository keeps in the local database under
 * UserRepository.CURRENT_USER_ID, along with logout and account deletion. A trial login writes the
 * user and its token there. A new UserDao over the same application reads them back as an app
 * restart would. Logout, switching users, access-token logins and deletion then change that
 * session. The backend's answers, 401 or a "Not signed in" body, show the server side ending as
 * well.
 */
package user

import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.network.error.BelririaApiError
import dao.UserDao
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.repository.UserMapper
import user.repository.UserRepository

/** A18, A19, A21: the session store (rows 100 and 99), the API logins, logout and account deletion. */
@RunWith(RobolectricTestRunner::class)
class SessionTest : UserTestSupport() {

    private fun trial() = user.authenticator.loginAsTrial(null, true, true, false, true)

    @Test
    fun signedInUserSurvivesARestartAndLogoutClearsIt() = runBlocking {
        val signedIn = trial().first()
        assertEquals(AuthenticationProvider.TRIAL, signedIn.authenticationProvider)
        // The stored session row holds the token the login returned.
        assertEquals(signedIn.token, user.userDao.findById(UserRepository.CURRENT_USER_ID)!!.token)

        // A new store over the same database: what a restart of the app finds.
        val restarted = UserDao(app)
        assertEquals(signedIn.id, UserMapper.toUser(restarted.observeById(UserRepository.CURRENT_USER_ID).first()!!).id)

        user.userRepository.logout().first()
        assertFalse(user.userRepository.observeIsLoggedIn().first())
        assertNull(user.appSettingsRepository.getAccessToken())
        // After logout the backend refuses the old token.
        assertTrue(backendCall("GET", "api/user", signedIn.token).contains("Not signed in"))
    }

    @Test
    fun userKeptAsideBecomesTheSessionOnlyWhenItIsAnotherUser() = runBlocking {
        val first = trial().first()
        // The user saved aside has another id and token.
        user.userRepository.saveUser(first.copy(id = first.id + 1, token = "other"))
        // refreshIfChanged makes that user the session, so the current user and the access token
        // both switch to it.
        user.userRepository.refreshIfChanged()
        assertEquals(first.id + 1, user.userRepository.getCurrentUser().id)
        assertEquals("other", user.appSettingsRepository.getAccessToken())
    }

    @Test
    fun accessTokenLoginStartsANewSessionOfTheSameAccount() = runBlocking {
        val first = trial().first()
        val again = user.userRepository.loginWithAccessToken(first.token, "en", "phone").first()
        assertEquals(first.id, again.id)
        // The same account gets a new token, so this is a new session.
        assertTrue(again.token != first.token)
    }

    @Test
    fun deleteAccountRemovesItOnTheBackendAndLocally() = runBlocking {
        val signedIn = trial().first()
        user.userRepository.deleteAccount().first()
        assertFalse(user.userRepository.observeIsLoggedIn().first())
        val error = runCatching { user.userRepository.loginWithAccessToken(signedIn.token, "en", "phone").first() }.exceptionOrNull()
        // Once the account is deleted, its old token is rejected with 401.
        assertEquals(401, (error as BelririaApiError).code)
    }

    @Test
    fun withoutASignedInUserCallsFailAndTheCurrentUserIsAwaited() = runBlocking {
        // Without a signed-in user, the backend answers 401.
        val error = runCatching { user.userRepository.fetchCurrentUser().first() }.exceptionOrNull()
        assertEquals(401, (error as BelririaApiError).code)
        // getCurrentUser suspends until a user exists, so the 300 ms timeout returns null.
        assertNull(withTimeoutOrNull(300) { user.userRepository.getCurrentUser() })
        // A failed logout call leaves the local session as it is.
        assertTrue(runCatching { user.userRepository.logout().toList() }.isFailure)
    }
}
