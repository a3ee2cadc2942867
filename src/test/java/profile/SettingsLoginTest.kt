/*
 * Tests SettingsSharedViewModelImpl directly, assembled from the user component's repository,
 * analytics, event bus, authenticator and device registrar. Its actions channel or errors flow is
 * recorded on the main thread before the call under test, so emitted events collect in a list that
 * is compared in order. awaitMain pumps the main looper until the expected count arrives. Covered
 * are the Google and DKT auth buttons, a full provider login, an event-bus Finished event, a login
 * that fails after the backend is replaced, and the consent flags before and after sign-in.
 */
package profile

import analytics.AnalyticsEvent
import analytics.LogAnalytics
import android.app.Activity
import app.settings.shared.SettingsEvent
import app.settings.shared.SettingsSharedViewModelImpl
import auth.model.AuthButton
import auth.state.AuthButtonType
import backend.StubBackend
import com.belriria.student.model.user.AuthenticationProvider
import crash.LogCrashReporter
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsLoginTest : ProfileTestSupport() {
    /**
     * The cast gives access to tracked events; it throws if the component supplies some other
     * analytics type.
     */
    private val analytics get() = app.component.user.analytics as LogAnalytics

    /**
     * Builds a new view model on each call, so no state carries over between tests or between
     * calls.
     */
    private fun viewModel() = with(app.component.user) {
        SettingsSharedViewModelImpl(LogCrashReporter(), userRepository, analytics, eventBus, authenticator, deviceRegistrar)
    }

    /**
     * A new bare Activity is built each time this property is read; loginWithProvider is given one
     * to run the login from.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun googleLoginEndsTheLoadingWithTheProStatusAndAuthenticated() {
        signIn()
        val viewModel = viewModel()
        // Recording starts before the click, so the first event cannot be missed.
        val actions = viewModel.actionsChannel.record()
        viewModel.onAuthButtonClicked(AuthButton(AuthButtonType.GOOGLE, 0))
        // The Google button only emits GoogleLogin and tracks a Login event with the SETTINGS
        // source; the login itself starts with loginWithProvider below.
        awaitMain { actions == listOf(SettingsEvent.GoogleLogin) }
        assertTrue(analytics.tracked.contains(AnalyticsEvent.Login(AnalyticsEvent.Login.Method.GOOGLE, AnalyticsEvent.Login.Source.SETTINGS)))

        viewModel.loginWithProvider(activity, AuthenticationProvider.GOOGLE)
        // The login adds two actions after GoogleLogin, ProStatus(false) then Authenticated, so
        // the list reaches size 3.
        awaitMain(30_000) { actions.size == 3 }
        assertEquals(listOf(SettingsEvent.ProStatus(false), SettingsEvent.Authenticated), actions.drop(1))
        // The trial user's account is kept, now signed in with Google.
        assertEquals(AuthenticationProvider.GOOGLE, runBlocking { userRepository.getCurrentUser() }.authenticationProvider)
        // The loading flag is off once the login has finished.
        assertFalse(viewModel.isLoading.value)

        // DKT emits only ProStatus(false) and tracks Dismiss, with no Authenticated, so it starts
        // no login.
        viewModel.onAuthButtonClicked(AuthButton(AuthButtonType.DKT, 0))
        awaitMain(30_000) { actions.size == 4 }
        assertEquals(SettingsEvent.ProStatus(false), actions[3])
        assertTrue(analytics.tracked.contains(AnalyticsEvent.Dismiss))

        // Finished published on the event bus emits Authenticated, yet the loading that
        // showLoading switched on stays on, so this path does not end the loading.
        viewModel.showLoading()
        runBlocking { app.component.user.eventBus.publish(EventBusEvent.Finished) }
        awaitMain { actions.size == 5 }
        assertEquals(SettingsEvent.Authenticated, actions[4])
        assertTrue(viewModel.isLoading.value)
    }

    @Test
    fun aFailedLoginReportsTheErrorAndEndsTheLoading() {
        signIn()
        // The session from signIn was made against the stopped backend; the test expects the login
        // against its replacement to produce exactly one error.
        backend.stop()
        backend = StubBackend.start(0)
        val viewModel = viewModel()
        val errors = viewModel.errors.record()
        viewModel.loginWithProvider(activity, AuthenticationProvider.GOOGLE)
        awaitMain(30_000) { errors.size == 1 }
        // A failed login clears the loading just as a successful one does.
        assertFalse(viewModel.isLoading.value)
    }

    @Test
    fun consentFlagsStartFalseThenFollowTheSignedInUser() {
        // Built before anyone signs in, so each flag starts false with no user.
        val viewModel = viewModel()
        assertFalse(viewModel.isTermsAndConditionsAccepted.value)
        assertFalse(viewModel.isMarketingConsentAccepted.value)
        signIn()
        // After sign-in the terms flag turns true while marketing and analytical stay false, so
        // each flag follows its own field of the user.
        viewModel.isTermsAndConditionsAccepted.awaitValue { it }
        assertFalse(viewModel.isMarketingConsentAccepted.value)
        assertFalse(viewModel.isAnalyticalConsentAccepted.value)
    }
}
