package auth

import android.app.Activity
import android.content.Intent
import auth.state.LoginState
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Provider

/** Signs the user in with each provider (AuthenticatorImpl) and out of the identity providers. */
interface Authenticator {

    /** The result of a deeplink login: signed in, or a one-time code was sent to the user. */
    sealed class Status {
        data class LoggedIn(val user: User) : Status()
        data object CodeRequested : Status()
    }

    /** The language the logins ask the backend for, and this device's name (an access token's sign-in sends both). */
    val currentLanguageCode: Provider<String>
    val deviceName: String

    fun logout()

    fun fetchUserByPollToken(pollToken: String): Flow<User>

    fun fetchUserByPollTokenCached(pollToken: String): Flow<User>

    fun fetchPublicAdministrationToken(publicAdministrationAuthToken: String): Flow<String>

    fun fetchNeptunUser(neptunAuthToken: String, instituteId: String, password: String?): Flow<String>

    fun loginWithFacebook(
        rememberLogin: Boolean,
        activity: Activity,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        facebookLoginResult: LoginState<*>,
        registrationRequired: Boolean,
        referralCode: String?,
    ): Flow<User>

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    suspend fun loginWithGoogleCoroutine(activity: Activity)

    fun loginWithGoogle(
        rememberLogin: Boolean,
        activity: Activity,
        authToken: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        registrationRequired: Boolean,
        referralCode: String?,
    ): Flow<User>

    fun handleGoogleLoginResult(activity: Activity, data: Intent, requestCode: Int): Flow<Any?>

    fun requestGoogleSignIn(activity: Activity): Flow<*>

    fun loginWithOrganizationCode(
        organizationCode: String,
        password: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User>

    /** Signs in through the DKT organisation's sign-on (DktIdentityProvider). */
    fun loginWithDkt(
        activity: Activity,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User>

    fun loginWithDeeplink(activity: Activity?, deeplink: String?): Flow<Status>

    fun getFacebookResult(): StateFlow<LoginState<*>>

    fun loginAsTrial(
        referralCode: String?,
        rememberLogin: Boolean,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User>

    fun startFacebookLogin(activity: Activity)
}
