package auth

import analytics.Analytics
import app.chatbot.callbacks.LinkClickHandler
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.viewModelScope
import base.BaseScreen
import com.facebook.AccessToken
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import com.belriria.student.network.error.FacebookCancellationError
import crash.CrashReporter
import eventbus.EventBus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import navigation.NavigationChannel
import user.repository.UserRepository

/**
 * Base of the view models that sign the user in (onboarding, settings, shop): keeps the provider chosen
 * and the deeplinks that wait for the login, runs the login, registers the device after it and reports
 * how it ended ([onLoginSuccess], [onLoginEnded], [onLoginCancelled]). Logins that need the screen
 * (Facebook, Google, DKT, the organisation form) are handed to the host through [providerLogins]. It is the
 * host's [AuthenticationContract]: the activity results of a login reach the authenticator through it.
 */
abstract class BaseViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    analytics: Analytics,
    eventBus: EventBus,
    private val authenticator: Authenticator,
    private val deviceRegister: DeviceRegistrar,
) : base.BaseViewModel(crashlytics, userRepository), NeptunAuthViewModel, AuthenticationContract {

    protected var authenticationProvider: AuthenticationProvider? = null
        private set
    protected var dktRedirect: DeeplinkAction.DktRedirect? = null
        private set
    protected var neptunRedirect: DeeplinkAction.NeptunLogin? = null
        private set
    protected var publicAdministrationRedirect: DeeplinkAction.PublicAdministrationLogin? = null
        private set
    protected var promotionCodeAction: DeeplinkAction.PromotionCode? = null

    private val providerLoginChannel = Channel<AuthenticationProvider>(Channel.BUFFERED)

    /** Logins the host runs with its activity: [loginWithProvider] when one arrives. */
    val providerLogins: Flow<AuthenticationProvider> = providerLoginChannel.receiveAsFlow()

    protected fun setAuthenticationProvider(authenticationProvider: AuthenticationProvider) {
        this.authenticationProvider = authenticationProvider
    }

    protected fun saveDktRedirect(redirect: DeeplinkAction.DktRedirect?) {
        dktRedirect = redirect
    }

    protected fun saveNeptunRedirect(redirect: DeeplinkAction.NeptunLogin?) {
        neptunRedirect = redirect
    }

    protected fun savePublicAdministrationRedirect(redirect: DeeplinkAction.PublicAdministrationLogin?) {
        publicAdministrationRedirect = redirect
    }

    /** Signs in with the chosen provider: a trial at once, the others through the host. */
    open fun startLogin() {
        when (val provider = authenticationProvider) {
            AuthenticationProvider.TRIAL -> viewModelScope.launch {
                val user = userRepository.getCurrentUser()
                login(
                    authenticator.loginAsTrial(
                        referralCode = null,
                        rememberLogin = true,
                        acceptTerms = user.isTermsAndConditionsAccepted,
                        marketingConsent = user.isMarketingConsentAccepted,
                        onboardingRequired = !user.isOnboardingFinished(),
                    )
                )
            }
            // The deeplink's token has the backend send the e-mail with the sign-in link; its poll token waits for the link.
            AuthenticationProvider.PUBLIC_ADMINISTRATION -> viewModelScope.launch {
                val authToken = publicAdministrationRedirect?.authToken
                    ?: return@launch handleError(IllegalStateException("No public administration token"))
                authenticator.fetchPublicAdministrationToken(authToken).handleErrors { onRetry { startLogin() } }
                    .collect { pollToken -> onPublicAdministrationEmailSent(authToken, pollToken) }
            }
            // The Neptun link's token is checked and its student signed in (LinkClickHandler kind 1).
            AuthenticationProvider.NEPTUN -> {
                val link = neptunRedirect ?: return handleError(IllegalStateException("No Neptun link"))
                runScoped(LinkClickHandler(this, link.authToken, 1))
            }
            null -> handleError(IllegalStateException("No login provider chosen"))
            else -> startProviderLogin(provider)
        }
    }

    /** Hands the login of [provider] to the host, which runs it with its activity ([loginWithProvider]). */
    override fun startProviderLogin(provider: AuthenticationProvider) {
        providerLoginChannel.trySend(provider)
    }

    override suspend fun verifyNeptunToken(authToken: String) {
        val redirect = neptunRedirect ?: return handleError(IllegalStateException("No Neptun link"))
        // The backend checks the token and answers an access token, which signs the student in.
        login(authenticator.fetchNeptunUser(authToken, redirect.instituteId, null).flatMapConcat {
            userRepository.loginWithAccessToken(it, authenticator.currentLanguageCode.get(), authenticator.deviceName)
        })
    }

    /** Runs the login of [provider] that needs the host's [activity] (Facebook, Google). */
    fun loginWithProvider(activity: Activity, provider: AuthenticationProvider) {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            when (provider) {
                AuthenticationProvider.FACEBOOK -> {
                    authenticator.startFacebookLogin(activity)
                    login(authenticator.getFacebookResult().filter { it !is auth.state.LoginState.Idle }.flatMapConcat { result ->
                        authenticator.loginWithFacebook(true, activity, user.isTermsAndConditionsAccepted,
                            user.isMarketingConsentAccepted, !user.isOnboardingFinished(), result, false, null)
                    })
                }
                AuthenticationProvider.GOOGLE -> login(flow {
                    val idToken = authenticator.requestGoogleSignIn(activity).first() as String
                    emit(authenticator.loginWithGoogle(true, activity, idToken, user.isTermsAndConditionsAccepted,
                        user.isMarketingConsentAccepted, !user.isOnboardingFinished(), false, null).first())
                })
                AuthenticationProvider.DKT -> login(authenticator.loginWithDkt(activity, user.isTermsAndConditionsAccepted,
                    user.isMarketingConsentAccepted, !user.isOnboardingFinished()))
                else -> handleError(IllegalArgumentException("$provider logs in through its own screen"))
            }
        }
    }

    /** Runs [login]: registers the device once signed in, then reports the end. */
    protected suspend fun login(login: Flow<User>) {
        runCatching { login.onStart { showLoading() }.first() }
            .onSuccess {
                loginFailed.value = false
                runCatching { deviceRegister.register().first() }.onFailure { crashlytics.recordException(it) }
                onLoginEnded(null)
                onLoginSuccess(true)
            }
            .onFailure { error ->
                if (error is FacebookCancellationError) {
                    onLoginCancelled()
                } else {
                    loginFailed.value = true
                    onLoginEnded(error)
                    handleError(error) { viewModelScope.launch { login(login) } }
                }
            }
    }

    open fun showLoading() = Unit

    /** The public administration's sign-in e-mail went out: the host shows the e-mail check. */
    open fun onPublicAdministrationEmailSent(authToken: String, pollToken: String) = Unit

    open fun onLoginSuccess(markAsOnboardingFinished: Boolean) = Unit

    open fun onLoginEnded(throwable: Throwable?) = Unit

    override fun onLoginCancelled() = onLoginEnded(null)

    private val loginFailed = MutableStateFlow(false)

    // The host's AuthenticationContract, on the members above; the loading state is each host's own.
    override fun getNavigator(): NavigationChannel = navigationActions()

    /**
     * A one-time login link (belriria://<key>/<token>, see [DeeplinkKeys]): signs in with its key and token; a key
     * that ends in "code" has the backend send a one-time code instead.
     */
    override fun handleDeeplink(deeplink: DeeplinkAction.Route?) {
        viewModelScope.launch {
            authenticator.loginWithDeeplink(null, deeplink?.route).handleErrors().collect { status ->
                if (status is Authenticator.Status.LoggedIn) login(flowOf(status.user))
            }
        }
    }

    override fun handleActivityResult(host: AuthenticationHost, screen: BaseScreen, requestCode: Int, resultCode: Int, data: Intent?) =
        authenticator.handleActivityResult(requestCode, resultCode, data)

    override fun isFacebookLoggedIn(): Boolean = AccessToken.isCurrentAccessTokenActive()

    /** Ends the sign-on sessions of the providers on this device (the DKT sign-on's). */
    override fun clearSession() = authenticator.logout()

    override fun signInWithGoogle(activity: Activity) = loginWithProvider(activity, AuthenticationProvider.GOOGLE)

    override fun requestGoogleSignIn(activity: Activity) = signInWithGoogle(activity)

    override fun loginAsTrial(activity: Activity) {
        setAuthenticationProvider(AuthenticationProvider.TRIAL)
        startLogin()
    }

    override fun signInWithFacebook(activity: Activity) = loginWithProvider(activity, AuthenticationProvider.FACEBOOK)

    override fun observeError(): Flow<Boolean> = loginFailed

    override fun observeLoggedIn(): Flow<Boolean> = userRepository.observeIsLoggedIn()

    override fun showError(throwable: Throwable?) {
        loginFailed.value = throwable != null
        throwable?.let { handleError(it) }
    }

    /** Called when the view model is cleared. */
    open fun onViewModelCleared() = Unit

    override fun onCleared() {
        onViewModelCleared()
        super.onCleared()
    }
}
