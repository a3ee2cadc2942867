/*
 * Exercises each login path of the application's authenticator against the backend whose URL
 * UserTestSupport writes into preferences, reading each returned flow's first emission inside
 * runBlocking. Facebook is driven without the SDK's screens: deliverFacebook feeds a
 * FacebookLoginCallback bound to the authenticator, and the state this leaves in getFacebookResult
 * is then passed into loginWithFacebook. Failures are checked by the exception type and code each
 * flow throws. The deeplink and institutional tests also call the backend through backendCall,
 * playing the other side of the login.
 */
package user

import android.app.Activity
import auth.FacebookLoginCallback
import auth.state.LoginState
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.network.error.AuthenticationError
import com.belriria.student.network.error.BelririaApiError
import com.belriria.student.network.error.FacebookCancellationError
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import auth.AuthenticatorImpl
import auth.Authenticator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A11–A16: each way of signing in, through the component's authenticator and the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthenticatorTest : UserTestSupport() {

    /**
     * The activity is lazy, so it is built only inside a test, after Robolectric has set up the
     * application, and only in tests that use it.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Only the login state changes between Facebook calls, and the other arguments stay fixed.
     */
    private fun facebook(state: LoginState<*>) =
        user.authenticator.loginWithFacebook(true, activity, true, false, true, state, false, null)

    /**
     * The cast throws unless the component's authenticator is an AuthenticatorImpl. The block
     * calls onSuccess, onCancel or onError on the callback, and the result state is read back
     * after it.
     */
    private fun deliverFacebook(block: FacebookLoginCallback.() -> Unit): LoginState<*> {
        FacebookLoginCallback(user.authenticator as AuthenticatorImpl).block()
        return user.authenticator.getFacebookResult().value
    }

    @Test
    fun facebookLoginSignsInWithTheSdksAccessTokenAndAsksForBothPermissions() = runBlocking {
        val token = AccessToken("fb-token-1", "1000000000000001", "42", listOf("email"), null, null, null, null, null, null)
        val state = deliverFacebook { onSuccess(LoginResult(token, null, setOf("email"), emptySet())) }
        assertEquals(AuthenticationProvider.FACEBOOK, facebook(state).first().authenticationProvider)

        // startFacebookLogin starts the SDK's activity for a result. The request the SDK packed
        // into that intent shows which permissions it asks for.
        user.authenticator.startFacebookLogin(activity)
        val request = shadowOf(activity).nextStartedActivityForResult.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
        @Suppress("DEPRECATION")
        val permissions = (request.getParcelable<com.facebook.login.LoginClient.Request>("request"))!!.permissions
        // Both permissions must be requested as separate entries, never as one joined string.
        assertTrue(permissions.containsAll(setOf("public_profile", "email")) && "public_profile, email" !in permissions)
    }

    @Test
    fun facebookCancelErrorAndBackendErrorsReachTheCaller() = runBlocking {
        // A cancel surfaces as FacebookCancellationError, while an SDK error becomes an
        // AuthenticationError of type FACEBOOK_LOGIN_FAILED.
        assertTrue(runCatching { facebook(deliverFacebook { onCancel() }).first() }.exceptionOrNull() is FacebookCancellationError)
        val failed = runCatching { facebook(deliverFacebook { onError(FacebookException("no")) }).first() }.exceptionOrNull()
        assertEquals(AuthenticationError.ErrorType.FACEBOOK_LOGIN_FAILED, (failed as AuthenticationError).errorType)
        // A new account without accepted terms: the backend's 400 is not swallowed.
        val google = user.authenticator.loginWithGoogle(true, activity, "google-id-token:new@example.com", false, false, true, false, null)
        // The flow rethrows the backend's rejection as a BelririaApiError carrying the HTTP code.
        assertEquals(400, (runCatching { google.first() }.exceptionOrNull() as BelririaApiError).code)
    }

    @Test
    fun googleSignInDeliversTheAccountsIdTokenAndSignsIn() = runBlocking {
        // requestGoogleSignIn's first emission is the id token, which is passed on to
        // loginWithGoogle.
        val idToken = user.authenticator.requestGoogleSignIn(activity).first() as String
        val signedIn = user.authenticator.loginWithGoogle(true, activity, idToken, true, false, true, false, null).first()
        assertEquals(AuthenticationProvider.GOOGLE, signedIn.authenticationProvider)
        // The email comes from the account the backend resolves from the token.
        assertEquals("user@example.com", signedIn.email)
    }

    @Test
    fun organizationCodeLoginChecksTheCredentials() = runBlocking {
        // The right code and password sign in an organization member, and a wrong password gets a
        // 400 from the backend.
        val member = user.authenticator.loginWithOrganizationCode("ACME", "acme-2024", true, false, true).first()
        assertTrue(member.isOrganizationMember)
        val wrong = runCatching { user.authenticator.loginWithOrganizationCode("ACME", "guess", true, false, true).first() }
        assertEquals(400, (wrong.exceptionOrNull() as BelririaApiError).code)
    }

    @Test
    fun trialLoginUsesTheDeviceAndKeepsOneAccountPerDevice() = runBlocking {
        val first = user.authenticator.loginAsTrial(null, true, true, false, true).first()
        val second = user.authenticator.loginAsTrial(null, true, true, false, true).first()
        assertTrue(first.isTrialUsed)
        // A second trial login on the same device gets the same account id, not a new account.
        assertEquals(first.id, second.id)
    }

    @Test
    fun deeplinkLoginTakesTheKeyFromTheHostAndTheTokenFromThePath() = runBlocking {
        val account = user.authenticator.loginAsTrial(null, true, true, false, true).first()
        // The signed-in account asks the backend for a one-time token. The JSON answer carries a
        // key and a token.
        val oneTime = com.google.gson.JsonParser.parseString(backendCall("POST", "api/auth/one-time-tokens", account.token)).asJsonObject
        val status = user.authenticator.loginWithDeeplink(activity, "belriria://${oneTime["key"].asString}/${oneTime["token"].asString}").first()
        assertEquals(account.id, (status as Authenticator.Status.LoggedIn).user.id)

        // The host logincode asks for a code instead of signing in.
        assertEquals(Authenticator.Status.CodeRequested, user.authenticator.loginWithDeeplink(activity, "belriria://logincode/x").first())
        // A null, an empty link, and a link whose host has no token path all fail as
        // INVALID_DEEPLINK.
        for (invalid in listOf(null, "", "belriria://login")) {
            val error = runCatching { user.authenticator.loginWithDeeplink(activity, invalid).first() }.exceptionOrNull()
            assertEquals(AuthenticationError.ErrorType.INVALID_DEEPLINK, (error as AuthenticationError).errorType)
        }
    }

    @Test
    fun institutionalTokensSignInOnceConfirmed() = runBlocking {
        val pollToken = user.authenticator.fetchPublicAdministrationToken("pa-auth-1").first()
        // Before confirmation, the cached poll completes without emitting any user.
        assertEquals(emptyList<Any>(), user.authenticator.fetchUserByPollTokenCached(pollToken).toList())
        backendCall("POST", "api/auth/poll-tokens/$pollToken/confirm")
        assertTrue(user.authenticator.fetchUserByPollToken(pollToken).first().isPublicAdministrationMember)

        // fetchNeptunUser gives only an access token, and loginWithAccessToken turns it into a
        // signed-in user.
        val accessToken = user.authenticator.fetchNeptunUser("neptun-auth-1", "ELTE", null).first()
        assertTrue(user.userRepository.loginWithAccessToken(accessToken, "hu", "phone").first().isNeptunMember)
        val unknown = runCatching { user.authenticator.fetchNeptunUser("forged", "ELTE", null).first() }
        assertEquals(400, (unknown.exceptionOrNull() as BelririaApiError).code)
    }
}
