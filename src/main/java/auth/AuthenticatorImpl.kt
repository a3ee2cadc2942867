/*
 * Signs a user in through Facebook, Google, a DKT identity provider, an organization code, a trial
 * account or a deeplink, and returns each outcome as a Flow built on UserRepository. The
 * token-based providers go through requestLogin, which adds the device id and leaves organization
 * code and password null, while organization-code and trial logins call userRepository.login
 * directly. Facebook takes two steps: startFacebookLogin resets the shared facebookResult to Idle
 * and opens the SDK login, handleActivityResult feeds the activity result to the callback manager,
 * and the resulting LoginState is then passed to loginWithFacebook. Google works the same way:
 * handleGoogleLoginResult reads the account from the result Intent and chains into
 * loginWithGoogle. Methods built with flow { } do no work until they are collected.
 */
package auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import com.belriria.student.network.error.AuthenticationError
import com.belriria.student.network.error.FacebookCancellationError
import java.net.ConnectException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import javax.inject.Provider
import user.repository.UserRepository
import auth.state.LoginState

/**
 * currentLanguageCode is a Provider, so each login reads the language at call time, and androidId
 * is sent as deviceId on every userRepository.login call made in this class.
 */
internal class AuthenticatorImpl(
    val userRepository: UserRepository,
    private val dktIdentityProvider: DktIdentityProvider,
    override val currentLanguageCode: Provider<String>,
    private val androidId: String,
    override val deviceName: String,
    private val googleLoginService: GoogleLoginService,
) : Authenticator {
    
    /**
     * The Facebook SDK reports results only through this manager, so the callback registered in
     * init learns of a login only after handleActivityResult has passed the activity result to it.
     */
    private var facebookCallbackManager: CallbackManager = CallbackManagerImpl()
    /**
     * Holds the latest Facebook login outcome and starts as Idle. It is internal and mutable so
     * that code in the module outside this class can set it; FacebookLoginCallback is handed this
     * instance in init.
     */
    internal var _facebookResult: MutableStateFlow<LoginState<*>> = MutableStateFlow(LoginState.Idle)
    /**
     * Read-only view handed out by getFacebookResult.
     */
    private val facebookResult: StateFlow<LoginState<*>> = _facebookResult.asStateFlow()

    // Facebook login results are delivered to the registered callback
    init {
        // Runs once per instance, pairing this instance's callback manager with the LoginManager
        // singleton.
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager,
            FacebookLoginCallback(this),
        )
    }

    override fun logout() {
        // Only the DKT identity provider is signed out here.
        dktIdentityProvider.logout()
    }

    override fun fetchUserByPollToken(pollToken: String): Flow<User> =
        userRepository.loginWithPollToken(pollToken)

    override fun fetchUserByPollTokenCached(pollToken: String): Flow<User> =
        userRepository.pollLoginStatus(pollToken)

    override fun fetchPublicAdministrationToken(publicAdministrationAuthToken: String): Flow<String> =
        userRepository.fetchPublicAdministrationToken(publicAdministrationAuthToken)


    override fun fetchNeptunUser(
        neptunAuthToken: String,
        instituteId: String,
        password: String?,
    ): Flow<String> =
        userRepository.fetchNeptunUser(neptunAuthToken, instituteId, password)

    /**
     * Turns a LoginState from the Facebook callback into a backend login. Success carries on with
     * the LoginResult, Error and Cancel throw, and Idle or any other state ends the flow without
     * emitting anything.
     */
    override fun loginWithFacebook(
        rememberLogin: Boolean,
        activity: Activity,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        facebookLoginResult: LoginState<*>,
        registrationRequired: Boolean,
        referralCode: String?,
    ): Flow<User> = flow {
        val loginResult = when (facebookLoginResult) {
            is LoginState.Success -> (facebookLoginResult.data as? LoginResult)

            is LoginState.Error -> {
                // If the Error data is not a Throwable, the AuthenticationError below gets a null
                // cause.
                val error = facebookLoginResult.data as? Throwable
                throw AuthenticationError(
                    errorType = AuthenticationError.ErrorType.FACEBOOK_LOGIN_FAILED,
                    cause = error
                )
            }

            is LoginState.Cancel -> {
                // A separate error type lets a collector tell a user cancellation apart from a
                // failed login.
                throw FacebookCancellationError()
            }

            else -> return@flow
        }

        // A Success whose data is not a LoginResult, or a result without a token, leaves
        // accessToken null.
        val accessToken = loginResult?.accessToken?.token
        // On null the lambda throws the AuthenticationError itself, so the collector gets
        // FACEBOOK_LOGIN_FAILED instead of the IllegalArgumentException that requireNotNull would
        // raise.
        requireNotNull(accessToken) {
            throw AuthenticationError(
                errorType = AuthenticationError.ErrorType.FACEBOOK_LOGIN_FAILED,
                cause = IllegalArgumentException("There is no access token!")
            )
        }

        // Only the first User is re-emitted; first() cancels the repository flow after it and
        // throws NoSuchElementException if that flow ends empty.
        val loginFlow = requestLogin(
            rememberLogin = rememberLogin,
            accessToken = accessToken,
            type = AuthenticationProvider.FACEBOOK,
            languageCode = currentLanguageCode.get(),
            acceptTerms = acceptTerms,
            marketingConsent = marketingConsent,
            onboardingRequired = onboardingRequired,
            registrationRequired = registrationRequired,
            referralCode = referralCode
        )

        // An error of the login flow reaches the collector as it is.
        emit(loginFlow.first())
    }

    override fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Every result is passed on whatever its request code; Google results are read separately
        // by handleGoogleLoginResult.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }


    override suspend fun loginWithGoogleCoroutine(activity: Activity) {
        googleLoginService.login(activity)
    }

    /**
     * Sends the Google ID token as idToken with an empty access token.
     */
    override fun loginWithGoogle(
        rememberLogin: Boolean,
        activity: Activity,
        authToken: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        registrationRequired: Boolean,
        referralCode: String?,
    ): Flow<User> = flow {
        try {
            val loginFlow = requestLogin(
                rememberLogin = rememberLogin,
                accessToken = "",
                idToken = authToken,
                type = AuthenticationProvider.GOOGLE,
                languageCode = currentLanguageCode.get(),
                acceptTerms = acceptTerms,
                marketingConsent = marketingConsent,
                onboardingRequired = onboardingRequired,
                registrationRequired = registrationRequired,
                referralCode = referralCode
            )
            // As on the Facebook path, an error of the login flow reaches the collector.
            emit(loginFlow.first())
        } catch (exception: ApiException) {
            // NETWORK_ERROR becomes ConnectException, a cancelled or still-running sign-in
            // completes the flow with no User, and any other status becomes GOOGLE_LOGIN_FAILED.
            // For example, a SIGN_IN_CANCELLED status leaves the collector with a completed, empty
            // flow.
            when (exception.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> throw ConnectException()

                GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS,
                -> Unit

                else -> throw AuthenticationError(
                    errorType = AuthenticationError.ErrorType.GOOGLE_LOGIN_FAILED,
                    cause = exception,
                )
            }
        }
    }


    /**
     * Handles only ReqeustCode.Auth.googleSignIn; any other request code completes the flow with
     * nothing emitted. The login that follows uses fixed choices: login remembered, terms
     * accepted, no marketing consent, onboarding required, no registration and no referral code.
     */
    override fun handleGoogleLoginResult(
        activity: Activity,
        data: Intent,
        requestCode: Int,
    ): Flow<Any?> = flow {
        when (requestCode) {
            ReqeustCode.Auth.googleSignIn -> {
                try {
                    // await suspends on the Play services Task and rethrows the Task's failure,
                    // which the ApiException catch below handles.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(data).await()
                    // A null idToken throws IllegalArgumentException, which the ApiException catch
                    // does not cover, so it reaches the collector.
                    val token = requireNotNull(account.idToken).let { it }

                    emitAll(
                        loginWithGoogle(
                            rememberLogin = true,
                            activity = activity,
                            authToken = token,
                            acceptTerms = true,
                            marketingConsent = false,
                            onboardingRequired = true,
                            registrationRequired = false,
                            referralCode = null
                        )
                    )
                } catch (exception: ApiException) {
                    // A cancellation ends quietly. Any other status is printed, after which
                    // SIGN_IN_FAILED also ends quietly, while every remaining status makes require
                    // throw IllegalArgumentException to the collector.
                    if (exception.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                        exception.printStackTrace()

                        require(exception.statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED)
                    }

                }
            }
        }
    }

    override fun requestGoogleSignIn(activity: Activity): Flow<*> {
        return googleLoginService.requestSignIn(activity)
    }

    /**
     * Always remembers the login and never registers. It sends organizationCode and password with
     * both tokens null, which requestLogin cannot do.
     */
    override fun loginWithOrganizationCode(
        organizationCode: String,
        password: String,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User> = userRepository.login(
        rememberLogin = true,
        accessToken = null,
        idToken = null,
        type = AuthenticationProvider.ORGANIZATION_CODE,
        deviceId = androidId,
        languageCode = currentLanguageCode.get(),
        acceptTerms = acceptTerms,
        marketingConsent = marketingConsent,
        onboardingRequired = onboardingRequired,
        registrationRequired = false,
        referralCode = null,
        organizationCode = organizationCode,
        password = password
    )


    /**
     * dktIdentityProvider.login runs only when the flow is collected, and its result is sent as
     * idToken with no access token.
     */
    override fun loginWithDkt(
        activity: Activity,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User> = flow {
        emit(
            requestLogin(
                accessToken = null,
                idToken = dktIdentityProvider.login(activity),
                type = AuthenticationProvider.DKT,
                languageCode = currentLanguageCode.get(),
                rememberLogin = true,
                acceptTerms = acceptTerms,
                marketingConsent = marketingConsent,
                onboardingRequired = onboardingRequired,
                registrationRequired = false,
                referralCode = null
            ).first()
        )
    }

    /**
     * A null or empty deeplink, or one without a host, throws INVALID_DEEPLINK.
     */
    override fun loginWithDeeplink(activity: Activity?, deeplink: String?): Flow<Authenticator.Status> = flow {
        if (deeplink.isNullOrEmpty()) {
            throw AuthenticationError(AuthenticationError.ErrorType.INVALID_DEEPLINK)
        } else {
            // Uri.parse does no validation, so a string without an authority part gives a null
            // host here.
            val host = Uri.parse(deeplink).host ?: throw AuthenticationError(AuthenticationError.ErrorType.INVALID_DEEPLINK, IllegalStateException("Deeplink does not contain authentication token uri: $deeplink"))
            // key is the host and token is the last segment of the path (empty without a path).
            val token = Uri.parse(deeplink).lastPathSegment.orEmpty()
            val key = host

            // Order matters: a host ending in DeeplinkKeys.CODE sends the whole deeplink to the
            // one-time-code request even when a token segment is present. For example, a link
            // whose host does not end in CODE and whose path ends in /abc logs in with key set to
            // the host and token "abc", while the same link with no path throws INVALID_DEEPLINK.
            when {
                key.endsWith(DeeplinkKeys.CODE) -> {
                    emitAll(userRepository.requestLoginWithOneTimeCodeObservable(deeplink))
                }
                token.isNotEmpty() -> {
                    emitAll(userRepository.loginWithOneTimeToken(key, token, currentLanguageCode.get()))
                }
                else -> {
                    throw AuthenticationError(AuthenticationError.ErrorType.INVALID_DEEPLINK, IllegalArgumentException("Deeplink does not contain authentication token key or value: $deeplink"))
                }
            }
        }

    }

    /**
     * A StateFlow keeps only the latest state, so a collector that subscribes late sees just that
     * state.
     */
    override fun getFacebookResult(): StateFlow<LoginState<*>> = facebookResult

    /**
     * Unlike the organization-code path, rememberLogin comes from the caller and a referral code
     * can be passed through.
     */
    override fun loginAsTrial(
        referralCode: String?,
        rememberLogin: Boolean,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
    ): Flow<User> = userRepository.login(
        rememberLogin = rememberLogin,
        accessToken = null,
        idToken = null,
        type = AuthenticationProvider.TRIAL,
        deviceId = androidId,
        languageCode = currentLanguageCode.get(),
        acceptTerms = acceptTerms,
        marketingConsent = marketingConsent,
        onboardingRequired = onboardingRequired,
        registrationRequired = false,
        referralCode = referralCode,
        organizationCode = null,
        password = null
    )

    /**
     * The outcome arrives through the activity's result, which has to reach handleActivityResult
     * before the callback can report it.
     */
    override fun startFacebookLogin(activity: Activity) {
        // A new login waits for its own result, not the last one's.
        _facebookResult.value = LoginState.Idle
        LoginManager.getInstance()
            .logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    /**
     * Shared backend call for Facebook, Google and DKT. It adds androidId as deviceId and fixes
     * organizationCode and password to null, and because idToken defaults to null the Facebook
     * path sends only its access token.
     */
    private fun requestLogin(
        accessToken: String?,
        idToken: String? = null,
        type: AuthenticationProvider,
        languageCode: String,
        rememberLogin: Boolean,
        acceptTerms: Boolean,
        marketingConsent: Boolean,
        onboardingRequired: Boolean,
        registrationRequired: Boolean,
        referralCode: String?,
    ): Flow<User> = userRepository.login(
        rememberLogin = rememberLogin,
        accessToken = accessToken,
        idToken = idToken,
        type = type,
        deviceId = androidId,
        languageCode = languageCode,
        acceptTerms = acceptTerms,
        marketingConsent = marketingConsent,
        onboardingRequired = onboardingRequired,
        registrationRequired = registrationRequired,
        referralCode = referralCode,
        organizationCode = null,
        password = null
    )

}
