/*
 * Exchanges an authentication token for a B2C user token through the authenticator, and starts the
 * email-verification poll with each token it receives. Errors pass through handleErrors: a
 * BelririaApiError with code 200 or 204 becomes a PublicAdministrationAuthError login-state update
 * that carries the current public-administration token. All other errors go to the default
 * handling. A retry relaunches the whole login in viewModelScope with the same token.
 */
package com.belriria.student.feature.institutional_user.institutional_login

import androidx.lifecycle.viewModelScope
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class InitiatePublicAdministrationLogin(
    private val viewModel: InstitutionalLoginViewModelImpl,
    private val authenticationToken: String
) {

    suspend fun run() {
        viewModel.handleErrors(viewModel.getAuthenticator().fetchPublicAdministrationToken(authenticationToken)) {
            customErrorHandler = { throwable ->
                PublicAdministrationErrorHandler(viewModel).invoke(throwable)
            }
            // The retry launches a new coroutine instead of calling run directly, so invoke
            // returns without waiting for the retried login.
            onRetry = { PublicAdministrationRetry(viewModel, authenticationToken).invoke() }
        }
            .collectLatest { b2cUserAuthToken ->
                PublicAdministrationStateHandler(viewModel).invoke(b2cUserAuthToken)
            }
    }

    private class PublicAdministrationErrorHandler(private val viewModel: InstitutionalLoginViewModelImpl) {
        // Returns true when the error is left to the default error handling.
        suspend fun invoke(throwable: Throwable): Boolean =
            when {
                // A throwable that is not an API error has no code, so it goes straight to the
                // default handling.
                throwable !is BelririaApiError -> true
                // For example, an API error with code 404 returns true, while codes 200 and 204
                // fall through to the effect below, which is then reported as handled.
                listOf(200, 204).contains(throwable.code).not() -> true
                else -> viewModel.getActionsFlow().send(InstitutionalLoginEffect.LoginStateUpdate(
                    step = InstitutionalLoginStep.PublicAdministrationAuthError(throwable),
                    isPro = false,
                    dktLoginRequirement = null,
                    cancelSubscriptionFaqType = null,
                    publicAdministrationAuthToken = viewModel.getPublicAdministrationAuthToken().first()
                )).let { false }
            }
    }

    private class PublicAdministrationStateHandler(private val viewModel: InstitutionalLoginViewModelImpl) {
        suspend fun invoke(b2cUserAuthToken: String) {
            viewModel.startEmailVerificationPoll(b2cUserAuthToken)
        }
    }

    private class PublicAdministrationRetry(
        private val viewModel: InstitutionalLoginViewModelImpl,
        private val authenticationToken: String
    ) {
        suspend fun invoke() {
            viewModel.viewModelScope.launch {
                InitiatePublicAdministrationLogin(viewModel, authenticationToken).run()
            }
        }
    }
}
