package com.belriria.student.feature.institutional_user.institutional_login

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/** The institutional login's steps that run outside the view model's class, and what they reach in it. */
internal fun InstitutionalLoginViewModelImpl.getSubscriptionRepository() = subscriptionRepository
internal fun InstitutionalLoginViewModelImpl.getAuthenticator() = authenticator
internal fun InstitutionalLoginViewModelImpl.getB2cUserAuthToken() = b2cUserAuthToken
internal fun InstitutionalLoginViewModelImpl.getMutableIsLoading() = _isLoading
internal fun InstitutionalLoginViewModelImpl.getActionsFlow() = actions
internal fun InstitutionalLoginViewModelImpl.getDktLoginRequirement() = _dktLoginRequirement
internal fun InstitutionalLoginViewModelImpl.getIsPro() = _isPro
internal fun InstitutionalLoginViewModelImpl.getPublicAdministrationAuthToken() = _publicAdministrationAuthToken

internal suspend fun InstitutionalLoginViewModelImpl.cancelSubscriptionFlow() = CancelSubscriptionFlow(this).run()

internal suspend fun InstitutionalLoginViewModelImpl.finishB2cToDktLogin() = FinishB2cToDktLogin(this).run()

internal suspend fun InstitutionalLoginViewModelImpl.initiatePublicAdministrationLogin(token: String) =
    InitiatePublicAdministrationLogin(this, token).run()

/** Seconds before the verification e-mail can be sent again. */
internal const val EMAIL_RESEND_SECONDS = 60

/** Seconds between two checks of the e-mail verification. */
internal const val EMAIL_POLL_SECONDS = 3

/**
 * Counts down to the next resend and checks every few seconds whether the e-mail of [pollToken] was confirmed;
 * then the user is signed in and the screen moves to the success step. A newer poll token ends this poll.
 */
internal suspend fun InstitutionalLoginViewModelImpl.pollEmailVerification(pollToken: String) = coroutineScope {
    _publicAdministrationPollToken.value = pollToken
    val countdown = launch { ticker.countdown(EMAIL_RESEND_SECONDS).collect { timeDownCounter.value = it } }
    val user = ticker.every(EMAIL_POLL_SECONDS)
        .takeWhile { _publicAdministrationPollToken.value == pollToken }
        .mapNotNull { authenticator.fetchUserByPollTokenCached(pollToken).firstOrNull() }
        .firstOrNull()
    countdown.cancel()
    if (user != null) {
        handleErrors(deviceRegister.register()) {}.collect()
        actions.send(InstitutionalLoginEffect.LoginStateUpdate(
            step = InstitutionalLoginStep.PublicAdministrationAuthSuccess,
            isPro = user.isPro,
            dktLoginRequirement = null,
            publicAdministrationAuthToken = _publicAdministrationAuthToken.value
        ))
    }
}
