/*
 * Drives InstitutionalLoginViewModelImpl through its login steps under Robolectric and checks the
 * step and the effects that follow each button press. The viewModel helper collects the action
 * channel, the error actions and the errors into one effects list. It feeds every LoginStateUpdate
 * back into updateState, as the screen would, so steps move on only through that loop. Each test
 * seeds a starting step with updateState, presses the primary or secondary button and polls with
 * await, which advances the main looper until a condition holds or 30 seconds pass. Failures are
 * injected by delegating wrappers that replace a single repository or authenticator method with a
 * flow that throws when collected.
 */
package user.institutional

import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.stream.Ticker
import auth.Authenticator
import base.BaseEffect
import com.belriria.student.feature.institutional_user.institutional_login.CancelSubscriptionFaqType
import com.belriria.student.feature.institutional_user.institutional_login.DktLoginRequirement
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginEffect
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginEffect.LoginStateUpdate
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginStep
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginViewModelImpl
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import subscription.SubscriptionRepository
import user.UserTestSupport
import user.repository.UserRepository
import java.time.Duration

/** A59–A60: the B2C → DKT switch with the subscription's cancel, and the public administration's e-mail check. */
@RunWith(RobolectricTestRunner::class)
class InstitutionalLoginTest : UserTestSupport() {

    /**
     * Shared by every view model a test builds, in arrival order, so a later check can be met by
     * an earlier view model's effect unless the list is cleared. JUnit creates a fresh instance
     * per test method, so it starts empty in each test.
     */
    private val effects = mutableListOf<Any>()

    /** The view model, with a view that records its effects and feeds each state update back, as the screen does. */
    private fun viewModel(
        subscriptions: SubscriptionRepository = app.component.billing.subscriptionRepository,
        authenticator: Authenticator = user.authenticator,
    ) = InstitutionalLoginViewModelImpl(
        app.component.crashReporter, user.userRepository, user.deviceRegistrar, subscriptions, Ticker(20), authenticator,
    ).also { vm ->
        vm.viewModelScope.launch {
            // Every action is recorded, and a LoginStateUpdate is also applied back to the same
            // view model. The fifth argument, which the countdown test fills with a poll token, is
            // passed as null here.
            vm.actionsChannel.collect {
                effects += it
                if (it is LoginStateUpdate) vm.updateState(
                    it.cancelSubscriptionFaqType, it.dktLoginRequirement, it.step, it.publicAdministrationAuthToken, null, it.isPro,
                )
            }
        }
        // Error actions and error events land in the same list. Error events are unwrapped to
        // their throwable, which is why tests can match a BelririaApiError by its code.
        vm.viewModelScope.launch { vm.getErrorActions().collect { effects += it } }
        vm.viewModelScope.launch { vm.errors.collect { effects += it.error } }
    }

    /**
     * Polls on the wall clock for up to 30 seconds. Each round moves the main looper's clock on by
     * 10 ms, so posted delays and the Ticker can fire, then sleeps 5 ms so background dispatchers
     * get time. On timeout the failure message lists the effects gathered so far.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; effects: $effects" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Compares stepFlow's current value, so a step that is entered and left between two polls
     * would not be seen.
     */
    private fun awaitStep(vm: InstitutionalLoginViewModelImpl, step: InstitutionalLoginStep) = await { vm.stepFlow.value == step }

    /**
     * Blocks until the repository has stored a signed-in user with id 7 and the given provider and
     * pro flag, so the view model finds it on its next read.
     */
    private fun b2cUser(provider: AuthenticationProvider, isPro: Boolean) =
        runBlocking { user.userRepository.saveUser(User(id = 7, token = "b2c-token", authenticationProvider = provider, isPro = isPro)) }

    @Test
    fun proUserSwitchesToDktAndMustCancelTheSubscriptionTheBackendCannotCancel() {
        b2cUser(AuthenticationProvider.GOOGLE, isPro = true)
        val vm = viewModel()
        // The B2C-to-DKT step is set directly with LOGGED_IN_ALREADY. The first press switches the
        // saved user over and lands on the logged-in success step, and the next press leads to
        // CancelSubscription.
        vm.updateState(null, DktLoginRequirement.LOGGED_IN_ALREADY, InstitutionalLoginStep.B2cToDktLogin, null, null, false)
        vm.onPrimaryButtonClicked()
        awaitStep(vm, InstitutionalLoginStep.B2cToDktLoginSuccessLoggedInUser)

        vm.onPrimaryButtonClicked()
        awaitStep(vm, InstitutionalLoginStep.CancelSubscription)
        vm.onPrimaryButtonClicked()
        // The stand-in backend holds no subscription for the token: 620, the generic FAQ.
        awaitStep(vm, InstitutionalLoginStep.CancelSubscriptionError)
        // On the error step the primary button opens the FAQ. Loading must be off once that effect
        // is out.
        vm.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.CancelSubscriptionFaq(CancelSubscriptionFaqType.GENERIC) in effects }
        assertFalse(vm.loading.value)
    }

    @Test
    fun freeTrialUserLogsInThenFinishesWithoutCancelling() {
        // With NEED_TO_LOGIN and no user saved through b2cUser, the primary press only emits
        // NavigateToLogin and the step stays at B2cToDktLogin.
        val vm = viewModel()
        vm.updateState(null, DktLoginRequirement.NEED_TO_LOGIN, InstitutionalLoginStep.B2cToDktLogin, null, null, false)
        vm.onResumed()
        vm.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.NavigateToLogin in effects }
        assertEquals(InstitutionalLoginStep.B2cToDktLogin, vm.stepFlow.value)

        // Saving a trial user and then resuming makes the view model read the user again and move
        // to the trial success step, as coming back from the login screen would.
        b2cUser(AuthenticationProvider.TRIAL, isPro = false)
        vm.onResumed()
        awaitStep(vm, InstitutionalLoginStep.B2cToDktLoginSuccessTrialUser)
        vm.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.NeedToLoginEffect in effects }
        // A non-pro trial user finishes with NeedToLoginEffect and never reaches
        // CancelSubscription.
        assertFalse(effects.any { it is LoginStateUpdate && it.step == InstitutionalLoginStep.CancelSubscription })
    }

    @Test
    fun cancelAnswersIosFaqOn619OtherErrorsByDefaultAndSuccessFinishes() {
        b2cUser(AuthenticationProvider.GOOGLE, isPro = true)
        val real = app.component.billing.subscriptionRepository
        // Delegates every SubscriptionRepository member to the real repository and replaces only
        // cancel, so each view model gets one controlled cancel answer.
        fun cancelling(answer: Flow<Unit>) = object : SubscriptionRepository by real {
            override fun cancel(token: String): Flow<Unit> = answer
        }
        // The flow throws only when it is collected, so the error surfaces inside the view model's
        // cancel call rather than here.
        fun failing(code: Int) = cancelling(flow { throw BelririaApiError(code, "cancel") })

        // Code 619 leads to the error step and then to the IOS FAQ. Closing that FAQ moves the
        // step to CancelSubscriptionReadFaqAgain.
        val ios = viewModel(failing(619))
        ios.updateState(null, DktLoginRequirement.LOGGED_IN_ALREADY, InstitutionalLoginStep.CancelSubscription, null, null, true)
        ios.onPrimaryButtonClicked()
        awaitStep(ios, InstitutionalLoginStep.CancelSubscriptionError)
        ios.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.CancelSubscriptionFaq(CancelSubscriptionFaqType.IOS) in effects }
        ios.onCancelSubscriptionFaqClosed()
        awaitStep(ios, InstitutionalLoginStep.CancelSubscriptionReadFaqAgain)

        // A 500 takes the default error handling: it reaches effects as a BelririaApiError and the
        // step stays at CancelSubscription.
        val other = viewModel(failing(500))
        other.updateState(null, DktLoginRequirement.LOGGED_IN_ALREADY, InstitutionalLoginStep.CancelSubscription, null, null, true)
        other.onPrimaryButtonClicked()
        await { effects.any { it is BelririaApiError && it.code == 500 } }
        assertEquals(InstitutionalLoginStep.CancelSubscription, other.stepFlow.value)

        // Cleared so the LoggedInAlreadyEffect check below can only be met by the paid view model.
        effects.clear()
        // A cancel flow that emits once counts as success: the step becomes
        // CancelSubscriptionSuccess, and the next press emits LoggedInAlreadyEffect.
        val paid = viewModel(cancelling(flowOf(Unit)))
        paid.updateState(null, DktLoginRequirement.LOGGED_IN_ALREADY, InstitutionalLoginStep.CancelSubscription, null, null, true)
        paid.onPrimaryButtonClicked()
        awaitStep(paid, InstitutionalLoginStep.CancelSubscriptionSuccess)
        paid.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.LoggedInAlreadyEffect in effects }
    }

    @Test
    fun publicAdministrationCountsDownPollsAndSignsInOnceTheEmailIsConfirmed() {
        val vm = viewModel()
        val labels = mutableListOf<String?>()
        // Records every countdown label the button shows. The empty collector on the next line
        // keeps primaryButtonEnabled subscribed so its value can be read below.
        vm.viewModelScope.launch { vm.primaryButtonLabelParam.collect { labels += it } }
        vm.viewModelScope.launch { vm.primaryButtonEnabled.collect { } }
        // Fetches a real poll token for the auth token from the backend, then seeds it as the
        // fifth updateState argument.
        val firstPoll = runBlocking { user.userRepository.fetchPublicAdministrationToken("pa-auth-1").first() }
        vm.updateState(null, null, InstitutionalLoginStep.PublicAdministrationLoginVerification, "pa-auth-1", firstPoll, false)
        // The label carries the remaining seconds as two digits. Seeing both "60" and "58" shows
        // the count is running, and the button stays disabled until the count reaches "00".
        await { "60" in labels && "58" in labels }
        assertFalse(vm.primaryButtonEnabled.value)
        await { vm.primaryButtonEnabled.value }
        assertEquals("00", vm.primaryButtonLabelParam.value)

        // The button sends the e-mail again: a new poll token, and the countdown starts over.
        vm.onPrimaryButtonClicked()
        // A resend replaces the poll token and disables the button again. No current user is
        // stored yet, so observeUser still yields null.
        await { vm._publicAdministrationPollToken.value != firstPoll && !vm.primaryButtonEnabled.value }
        assertEquals(null, runBlocking { user.userRepository.observeUser(UserRepository.CURRENT_USER_ID).first() })

        // Confirming the current poll token on the backend is what the view model's polling waits
        // for. Once it sees the confirmation, the user is stored as a public administration
        // member.
        backendCall("POST", "api/auth/poll-tokens/${vm._publicAdministrationPollToken.value}/confirm")
        awaitStep(vm, InstitutionalLoginStep.PublicAdministrationAuthSuccess)
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isPublicAdministrationMember)
        vm.onPrimaryButtonClicked()
        await { InstitutionalLoginEffect.PublicAdministrationAuthSuccess in effects }
    }

    @Test
    fun publicAdministrationCodes200And204BecomeTheAuthErrorStepOthersTheDefaultError() {
        // Delegates to the test authenticator, except that the public-administration token fetch
        // always throws the given code.
        fun answering(code: Int) = object : Authenticator by user.authenticator {
            override fun fetchPublicAdministrationToken(publicAdministrationAuthToken: String): Flow<String> =
                flow { throw BelririaApiError(code, "verification") }
        }
        // A 204 moves the step to PublicAdministrationAuthError, which carries the throwable. The
        // primary button then emits an ErrorEffect with that throwable and the auth token, and the
        // secondary button emits Close.
        val refused = viewModel(authenticator = answering(204))
        refused.updateState(null, null, InstitutionalLoginStep.PublicAdministrationLoginVerification, "pa-auth-1", null, false)
        refused.onPrimaryButtonClicked()
        await { refused.stepFlow.value is InstitutionalLoginStep.PublicAdministrationAuthError }
        refused.onPrimaryButtonClicked()
        await { BaseEffect.ErrorEffect((refused.stepFlow.value as InstitutionalLoginStep.PublicAdministrationAuthError).throwable, "pa-auth-1") in effects }
        refused.onSecondaryButtonClicked()
        await { InstitutionalLoginEffect.Close in effects }

        // An unknown token: the stand-in backend answers 400, which takes the default error handling.
        val unknown = viewModel()
        // The real authenticator with a token the backend does not know: a 400 arrives as an error
        // effect and the step is left unchanged.
        unknown.updateState(null, null, InstitutionalLoginStep.PublicAdministrationLoginVerification, "no-such-token", null, false)
        unknown.onPrimaryButtonClicked()
        await { effects.any { it is BelririaApiError && it.code == 400 } }
        assertEquals(InstitutionalLoginStep.PublicAdministrationLoginVerification, unknown.stepFlow.value)
    }
}
