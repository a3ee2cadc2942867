/*
 * Drives an institutional-login screen as a small state machine. The current step and its side
 * values (login requirement, pro flag, FAQ type, public-administration tokens) are pushed in
 * through updateState. Button, resume, link and FAQ callbacks read them and emit effects on the
 * actions channel or the error channel. Most handlers suspend on filterNotNull().first(), so a
 * callback that arrives before the needed value is set waits instead of acting on null. Button
 * label and enabled state come from combining the step with timeDownCounter, and an
 * email-verification poll starts once when the first step is the public-administration
 * verification.
 */
package com.belriria.student.feature.institutional_user.institutional_login

import action.ActionChannel
import action.ActionChannels
import androidx.lifecycle.viewModelScope
import app.stream.Ticker
import auth.Authenticator
import auth.DeviceRegistrar
import base.BaseEffect
import base.BaseEffect.ErrorEffect
import com.belriria.student.model.user.AuthenticationProvider
import base.BaseViewModel
import crash.CrashReporter
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import login.InstitutionalLoginViewModel
import subscription.SubscriptionRepository
import user.repository.UserRepository

/**
 * userRepository goes to BaseViewModel and is also read directly by resumeLoginCheck; the other
 * dependencies are kept as internal properties.
 */
internal class InstitutionalLoginViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    internal val deviceRegister: DeviceRegistrar,
    internal val subscriptionRepository: SubscriptionRepository,
    internal val ticker: Ticker,
    internal val authenticator: Authenticator,
) :
    BaseViewModel(crashlytics, userRepository), InstitutionalLoginViewModel {
    /**
     * Both flows follow the user stored under id 99. SharingStarted.Eagerly collects from
     * construction, so .value holds the latest mapping even with no subscribers: null until the
     * row emits, or while no such user exists.
     */
    private val invitationCode = userRepository.observeUser(99L)
        .map { it?.invitationCode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The mapped token may be an empty string; resumeLoginCheck treats an empty token as not
     * signed in.
     */
    internal val b2cUserAuthToken = userRepository.observeUser(99L)
        .map { it?.token }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    override val invitationCodeFlow: StateFlow<String?>
        get() = invitationCode

    /**
     * Carries every screen effect except errors, which go through errorActions.
     */
    val actions: ActionChannel<InstitutionalLoginEffect> = ActionChannels.create(this)
    override val actionsChannel: ActionChannel<InstitutionalLoginEffect>
        get() = actions

    /**
     * Null until the first updateState. Readers either wait with filterNotNull().first() or, like
     * resumeLoginCheck and onSecondaryButtonClicked, read the current value as is.
     */
    private val _step = MutableStateFlow<InstitutionalLoginStep?>(null)
    private val step: StateFlow<InstitutionalLoginStep?> = _step.asStateFlow()
    /**
     * Like the step, these side values start null and are awaited non-null by the handlers that
     * need them. updateState can set them back to null, and then those handlers wait again.
     */
    internal val _dktLoginRequirement = MutableStateFlow<DktLoginRequirement?>(null)
    internal val _isPro = MutableStateFlow<Boolean?>(null)
    private val _cancelSubscriptionFaqType = MutableStateFlow<CancelSubscriptionFaqType?>(null)

    /**
     * Auth token of the public administration login.
     */
    internal val _publicAdministrationAuthToken: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Token used to poll the email verification of the public administration login.
     */
    internal val _publicAdministrationPollToken: MutableStateFlow<String?> = MutableStateFlow(null)

    internal val _isLoading = MutableStateFlow(false)
    private val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Emits only the first non-null step and then completes, so the init collector reacts once per
     * view model; later step changes never start a poll from there.
     */
    private val firstStep =
        _step.filterNotNull().take(1)

    /**
     * Starts at 0, so on the verification step the primary button begins enabled and labelled
     * "00".
     */
    internal val timeDownCounter = MutableStateFlow(0)

    /**
     * Holds the latest poll so the next startEmailVerificationPoll can cancel it; null before the
     * first poll.
     */
    private var pollEmailVerificationJob: Job? = null

    override val loading: StateFlow<Boolean> get() = isLoading

    /**
     * Label for the primary button on the UI. Currently, can be set only from the [timeDownCounter]
     */
    override val primaryButtonLabelParam: StateFlow<String?> = combine(step, timeDownCounter) { step, timeDownCounter ->
            val formattedCounter = String.format("%02d", timeDownCounter)
            // Example: a counter of 7 formats to "07" and 120 to "120". Any other step, including
            // null, gives null.
            when (step) {
                is InstitutionalLoginStep.PublicAdministrationLoginVerification -> formattedCounter
                else -> null
            }
        }.stateIn(viewModelScope, sharingStarted, null)

    /**
     * When this is false, we disable primary button. Used in case of public administration verification
     * when we have timer countdown. After it reaches 0, we enable primary button.
     */
    private val isPrimaryButtonEnabled: StateFlow<Boolean> = combine(step, timeDownCounter) { step, timeDownCounter ->
            when (step) {
                is InstitutionalLoginStep.PublicAdministrationLoginVerification -> timeDownCounter <= 0
                else -> true
            }
        }.stateIn(viewModelScope, sharingStarted, false)

    override val primaryButtonEnabled: StateFlow<Boolean>
        get() = isPrimaryButtonEnabled

    init {
        // Only when the first non-null step is PublicAdministrationLoginVerification does this
        // suspend until a poll token is set and then start the poll.
        viewModelScope.launch {
            firstStep.filter { it == InstitutionalLoginStep.PublicAdministrationLoginVerification }
                .collectLatest {
                    // The token may come in the same updateState call as the step or in a later
                    // one; first() waits for the first non-null value.
                    val token = _publicAdministrationPollToken.filterNotNull().first()
                    startEmailVerificationPoll(token)
                }
        }
    }

    /**
     * Replaces any running poll: the previous job is cancelled before the new one is created.
     */
    internal fun startEmailVerificationPoll(pollToken: String) {
        pollEmailVerificationJob?.cancel()
        // Kept before it starts: the poll's own token can start a newer poll at once (the first step's
        // collector), which must find this one to cancel it.
        val poll = viewModelScope.launch(start = CoroutineStart.LAZY) { pollEmailVerification(pollToken) }
        pollEmailVerificationJob = poll
        poll.start()
    }

    /**
     * Overwrites all six values on every call, and null arguments clear earlier values. Callers
     * must therefore pass the full state each time, not only what changed.
     */
    override fun updateState(
        cancelSubscriptionFaqType: CancelSubscriptionFaqType?,
        dktLoginRequirement: DktLoginRequirement?,
        step: InstitutionalLoginStep,
        publicAdministrationAuthToken: String?,
        publicAdministrationPollToken: String?,
        isPro: Boolean
    ) {
        _step.value = step
        _dktLoginRequirement.value = dktLoginRequirement
        _isPro.value = isPro
        _cancelSubscriptionFaqType.value = cancelSubscriptionFaqType
        _publicAdministrationAuthToken.value = publicAdministrationAuthToken
        _publicAdministrationPollToken.value = publicAdministrationPollToken
    }

    /**
     * Runs finishB2cToDktLogin in its own coroutine so the calling handler does not wait for it.
     */
    private fun restartFlow() {
        viewModelScope.launch {
            finishB2cToDktLogin()
        }
    }

    /**
     * Suspends until a step is set, then either emits an effect or starts that step's follow-up
     * routine in a separate coroutine. Steps change only through updateState; this class never
     * writes _step itself.
     */
    override fun onPrimaryButtonClicked() {
        viewModelScope.launch {
            when (val currentStep = step.filterNotNull().first()) {
                InstitutionalLoginStep.B2cToDktLogin -> {
                    // With LOGGED_IN_ALREADY no login screen is needed, so the stored B2C user is
                    // checked directly.
                    when (_dktLoginRequirement.filterNotNull().first()) {
                        DktLoginRequirement.LOGGED_IN_ALREADY -> {
                            viewModelScope.launch {
                                resumeLoginCheck()
                            }
                        }
                        DktLoginRequirement.NEED_TO_LOGIN -> {
                            actions.send(InstitutionalLoginEffect.NavigateToLogin)
                        }
                    }
                }
                // Example: isPro true leads to the CancelSubscription step through
                // finishProUserLogin; isPro false restarts the flow.
                InstitutionalLoginStep.B2cToDktLoginSuccessLoggedInUser, InstitutionalLoginStep.B2cToDktLoginSuccessTrialUser -> {
                    val isProUser = _isPro.filterNotNull().first()
                    if (isProUser) {
                        viewModelScope.launch {
                            finishProUserLogin()
                        }
                    } else {
                        restartFlow()
                    }
                }
                InstitutionalLoginStep.CancelSubscription -> {
                    viewModelScope.launch {
                        cancelSubscriptionFlow()
                    }
                }
                InstitutionalLoginStep.PublicAdministrationLoginVerification -> {
                        val token = _publicAdministrationAuthToken.first()!!
                        viewModelScope.launch {
                            initiatePublicAdministrationLogin(token)
                        }
                }
                InstitutionalLoginStep.PublicAdministrationAuthSuccess -> {
                    actions.send(InstitutionalLoginEffect.PublicAdministrationAuthSuccess)
                }
                is InstitutionalLoginStep.PublicAdministrationAuthError -> {
                    // Errors go on errorActions rather than actions. The effect carries the step's
                    // throwable and the current auth token, which may be null.
                    getErrorActions().send(
                        ErrorEffect(
                            throwable = currentStep.throwable,
                            publicAdministrationAuthToken = _publicAdministrationAuthToken.first()
                        )
                    )
                }
                // After a successful cancellation, or after the FAQ is read again, the B2C → DKT
                // flow starts over.
                InstitutionalLoginStep.CancelSubscriptionSuccess,InstitutionalLoginStep.CancelSubscriptionReadFaqAgain -> {
                    restartFlow()
                }
                InstitutionalLoginStep.CancelSubscriptionError -> {
                    // Waits for a FAQ type, so nothing is sent while none is set.
                    actions.send(InstitutionalLoginEffect.CancelSubscriptionFaq(_cancelSubscriptionFaqType.filterNotNull().first()))
                }
            }
        }
    }

    override val stepFlow: StateFlow<InstitutionalLoginStep?>
        get() = step

    /**
     * Moves to CancelSubscriptionReadFaqAgain with an update built from the current pro flag,
     * requirement and FAQ type. If any of the three is still null, the coroutine waits and sends
     * nothing.
     */
    override fun onCancelSubscriptionFaqClosed() {
            viewModelScope.launch {
                actions.send(
                    InstitutionalLoginEffect.LoginStateUpdate(
                        InstitutionalLoginStep.CancelSubscriptionReadFaqAgain,
                        _isPro.filterNotNull().first(),
                        _dktLoginRequirement.filterNotNull().first(),
                        _cancelSubscriptionFaqType.filterNotNull().first()
                    )
                )
            }
        }


    /**
     * step.first() returns the current value at once, so a null step is not awaited. Null, and any
     * step without a secondary button, falls to error(), which throws IllegalStateException in the
     * launched coroutine.
     */
    override fun onSecondaryButtonClicked() {
            viewModelScope.launch {
                when (step.first()) {
                    InstitutionalLoginStep.B2cToDktLogin -> {
                        actions.send(InstitutionalLoginEffect.OpenLogin)
                    }
                    InstitutionalLoginStep.CancelSubscription,InstitutionalLoginStep.CancelSubscriptionError -> {
                        restartFlow()
                    }
                    // Dismissing from the re-read FAQ step reports the same FAQ type that was
                    // stored.
                    InstitutionalLoginStep.CancelSubscriptionReadFaqAgain -> {
                        actions.send(InstitutionalLoginEffect.CancelSubscriptionFaqDismissed(_cancelSubscriptionFaqType.filterNotNull().first()))
                    }
                    is InstitutionalLoginStep.PublicAdministrationAuthError -> {
                        actions.send(InstitutionalLoginEffect.Close)
                    }
                    else -> error("This step should not contain secondary button at all!")
                }
            }
    }


    /**
     * Re-checks on every resume. resumeLoginCheck returns early off the B2cToDktLogin step and
     * when no signed-in B2C user is stored.
     */
    override fun onResumed() {
        viewModelScope.launch {
            resumeLoginCheck()
        }
    }

    /**
     * Only a string that as a whole matches Android's email address pattern sends an ErrorEffect,
     * with no throwable and the current auth token; any other link is ignored here.
     */
    override fun onLinkClicked(url: String) {
        viewModelScope.launch {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(url).matches()) {
                getErrorActions().send(ErrorEffect(
                    publicAdministrationAuthToken = _publicAdministrationAuthToken.first(),
                ))
            }
        }
    }

    /** The screen's error effects (BaseEffect.ErrorEffect), with the public administration's token. */
    private val errorActions: ActionChannel<BaseEffect> = ActionChannels.create(this)

    /**
     * Shared by the primary button handler and onLinkClicked.
     */
    fun getErrorActions(): ActionChannel<BaseEffect> = errorActions

    /** BaseViewModel's error handling for the steps run outside the class (CancelSubscriptionFlow, ...). */
    @JvmName("handleErrorsWith")
    fun <T> handleErrors(flow: Flow<T>, block: CustomErrorHandling.() -> Unit): Flow<T> {
        // Example: a block that sets only customErrorHandler leaves onRetry null, so no retry is
        // registered. When onRetry is set, each retry runs it in a new viewModelScope coroutine.
        val handling = CustomErrorHandling().apply(block)
        return flow.handleErrors {
            onError(handling.customErrorHandler)
            handling.onRetry?.let { retry -> onRetry { viewModelScope.launch { retry() } } }
            null
        }
    }

    /**
     * On the B2C → DKT step, once the B2C user (row 99) is signed in, moves on to the success step: a trial
     * user's or a signed-in user's, pro as the backend says. Nothing happens while no B2C user is signed in.
     */
    private suspend fun resumeLoginCheck() {
        // Reads step.value without waiting, so a null or different step ends the check at once.
        if (step.value != InstitutionalLoginStep.B2cToDktLogin) return
        // Takes one snapshot of the stored user. A missing user or an empty token sends nothing.
        val b2cUser = userRepository.observeUser(UserRepository.TMP_USER_ID).first()?.takeIf { it.token.isNotEmpty() } ?: return
        // Example: a TRIAL provider gives B2cToDktLoginSuccessTrialUser, and any other provider
        // gives B2cToDktLoginSuccessLoggedInUser. isPro is copied from the user, so it picks the
        // primary button's branch later.
        actions.send(InstitutionalLoginEffect.LoginStateUpdate(
            step = if (b2cUser.authenticationProvider == AuthenticationProvider.TRIAL) InstitutionalLoginStep.B2cToDktLoginSuccessTrialUser
            else InstitutionalLoginStep.B2cToDktLoginSuccessLoggedInUser,
            isPro = b2cUser.isPro,
            dktLoginRequirement = _dktLoginRequirement.filterNotNull().first()
        ))
    }

    /** A pro B2C user finishes the switch by cancelling the B2C subscription first. */
    private suspend fun finishProUserLogin() {
        // isPro is fixed to true because only the pro branch of onPrimaryButtonClicked calls this;
        // the login requirement is awaited and passed on unchanged.
        actions.send(InstitutionalLoginEffect.LoginStateUpdate(
            step = InstitutionalLoginStep.CancelSubscription,
            isPro = true,
            dktLoginRequirement = _dktLoginRequirement.filterNotNull().first()
        ))
    }
}
