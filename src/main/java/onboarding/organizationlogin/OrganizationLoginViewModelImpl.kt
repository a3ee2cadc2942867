/*
 * Holds the organization login form and performs the login: the text setters feed two StateFlows
 * from which login enablement is derived, and a login click reads the stored user, calls the
 * authenticator with the typed values and consent flags, and tracks loading and credential errors.
 * Each successful emission sends HideKeyboard then Back as actions, which the fragment turns into
 * a credentials result and navigation.
 */
package onboarding.organizationlogin

import androidx.lifecycle.viewModelScope
import auth.Authenticator
import base.BaseViewModel
import com.belriria.student.network.error.BelririaApiError
import crash.CrashReporter
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import action.ActionChannels
import user.repository.UserRepository

class OrganizationLoginViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val authenticator: Authenticator,
) : BaseViewModel(
    crashlytics,
    userRepository,
), OrganizationLoginViewModel {

    private val _userName = MutableStateFlow("")
    val userName = _userName.asStateFlow()

    private val _password = MutableStateFlow("")
    val password = _password.asStateFlow()

    /**
     * True only when both fields hold non-whitespace text; user name "abc" with password " " gives
     * false. The value is false until sharing starts.
     */
    override val isLoginEnabled = combine(
        userName,
        password
    ) { userName, password ->
        userName.isNotBlank() && password.isNotBlank()
    }.stateIn(viewModelScope, sharingStarted, false)

    private val _isLoading = MutableStateFlow(false)
    override val isLoading = _isLoading.asStateFlow()

    private val _credentialErrorMessage = MutableStateFlow<String?>(null)
    override val credentialErrorMessage = _credentialErrorMessage.asStateFlow()

    override val actions = ActionChannels.create<StreakAction>(this)

    override fun setUserName(userName: String) {
        _userName.value = userName
    }

    override fun setPassword(password: String) {
        _password.value = password
    }

    override fun onLoginButtonClicked() {
        viewModelScope.launch {
            // Takes only the current user value; a null user sends false for both consent flags.
            val user = userRepository
                .observeUser(100L)
                .first()

            // onboardingRequired is true unless a user exists and has finished onboarding.
            authenticator.loginWithOrganizationCode(
                organizationCode = userName.value,
                password = password.value,
                acceptTerms = user?.isTermsAndConditionsAccepted ?: false,
                marketingConsent = user?.isMarketingConsentAccepted ?: false,
                onboardingRequired = user?.isOnboardingFinished() != true,
            ).onStart {
                // Reset on every attempt, retries included, so an old error disappears while
                // loading.
                _isLoading.value = true
                _credentialErrorMessage.value = null
            }.handleErrors {
                onError { throwable ->
                    _isLoading.value = false
                    // Returns false when the error is shown as a credential error
                    if (throwable is BelririaApiError && throwable.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // A 400 from the API counts as wrong credentials, and its message is shown
                        // on the form.
                        _credentialErrorMessage.value = throwable.message
                        false
                    } else {
                        true
                    }
                }
                onRetry {
                    // Retry starts a fresh login with the current field values in a new coroutine.
                    onLoginButtonClicked()
                }
            }.collectLatest {
                // HideKeyboard goes first so the keyboard closes before the screen is popped.
                actions.send(StreakAction.HideKeyboard)
                actions.send(StreakAction.Back)
            }
        }
    }
}
