/*
 * Cancels the user's subscription through the view model's repository and turns the result into a
 * login-state effect. run first waits for a non-null B2C token. It then wraps the cancel flow so
 * the loading flag is set when collection starts and cleared when it completes. Errors go through
 * handleErrors with a custom handler. A successful emission sends a CancelSubscriptionSuccess
 * update, while API codes 619 and 620 send a CancelSubscriptionError update that carries an FAQ
 * type.
 */
package com.belriria.student.feature.institutional_user.institutional_login

import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

internal class CancelSubscriptionFlow(private val viewModel: InstitutionalLoginViewModelImpl) {

    suspend fun run() {
        val repository = viewModel.getSubscriptionRepository()
        // Suspends until the token flow emits a non-null value, so the cancel request never starts
        // without a token.
        val token = viewModel.getB2cUserAuthToken().filterNotNull().first()
        val flow = repository.cancel(token)

        // onStart is applied before handleErrors wraps the flow, and onCompletion clears the flag
        // on normal completion, failure or cancellation alike.
        viewModel.handleErrors(flow.onStart { ShowLoading(viewModel).invoke() }) {
            customErrorHandler = { throwable ->
                CancelSubscriptionErrorHandler(viewModel).invoke(throwable)
            }
        }
            .onCompletion { HideLoading(viewModel).invoke() }
            .collectLatest { CancelSubscriptionSuccessHandler(viewModel).invoke() }
    }

    private class ShowLoading(private val viewModel: InstitutionalLoginViewModelImpl) {
        suspend fun invoke() {
            viewModel.getMutableIsLoading().value = true
        }
    }

    private class HideLoading(private val viewModel: InstitutionalLoginViewModelImpl) {
        suspend fun invoke() {
            viewModel.getMutableIsLoading().value = false
        }
    }

    private class CancelSubscriptionSuccessHandler(private val viewModel: InstitutionalLoginViewModelImpl) {
        suspend fun invoke() {
            viewModel.getActionsFlow().send(InstitutionalLoginEffect.LoginStateUpdate(
                step = InstitutionalLoginStep.CancelSubscriptionSuccess,
                dktLoginRequirement = viewModel.getDktLoginRequirement().filterNotNull().first(),
                isPro = viewModel.getIsPro().filterNotNull().first()
            ))
        }
    }

    class CancelSubscriptionErrorHandler(private val viewModel: InstitutionalLoginViewModelImpl) {
        // Returns true when the error is left to the default error handling.
        suspend fun invoke(throwable: Throwable): Boolean {
            val errorCode = (throwable as? BelririaApiError)?.code
            // A non-API throwable has a null code and also lands here; for example, code 500
            // returns true and no effect is sent.
            if (errorCode != 619 && errorCode != 620) {
                return true
            }
            viewModel.getActionsFlow().send(InstitutionalLoginEffect.LoginStateUpdate(
                step = InstitutionalLoginStep.CancelSubscriptionError,
                dktLoginRequirement = viewModel.getDktLoginRequirement().filterNotNull().first(),
                isPro = viewModel.getIsPro().filterNotNull().first(),
                cancelSubscriptionFaqType = when (errorCode) {
                    // The else branch cannot be reached, because the guard above already returned
                    // for every other code.
                    619 -> CancelSubscriptionFaqType.IOS
                    620 -> CancelSubscriptionFaqType.GENERIC
                    else -> throw IllegalStateException("Invalid error code for cancel subscription!")
                }
            ))
            return false
        }
    }
}
