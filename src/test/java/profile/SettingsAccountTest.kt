/*
 * Drives the dashboard's real screens under Robolectric against the backend that
 * ProfileTestSupport starts. openSettings saves a signed-in trial user as past onboarding, builds
 * the launcher and feeds the intent it starts into a new dashboard, then moves through the Profile
 * tab into settings. screen() and tap() always act on the nav host's currently shown fragment, so
 * every click goes through a visible view. One test completes the Facebook sign-in and checks the
 * toast, the stored provider and the spinner. The other deletes the account and checks the
 * launcher reopens, the local session is gone and the old token no longer logs in on the backend.
 */
package profile

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.user.AuthenticationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import user.answerFacebook

/** A11 and B31 in the settings (the Facebook sign-in's answer, the loading's end), A21 (deleting the account). */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountTest : ProfileTestSupport() {
    /**
     * Set only by openSettings, which screen() and tap() read, so every test must call
     * openSettings first.
     */
    private lateinit var dashboard: DashboardActivity

    /** From the launcher (a trial user who finished the onboarding) to the dashboard's Profile tab, then its settings. */
    private fun openSettings() {
        // The session is stored before the launcher is built, so the launcher already finds this
        // user when it decides which activity to start.
        runBlocking { userRepository.saveUserSession(signIn().copy(hasSeenOnboarding = true, currentLevel = 1)) }
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The launcher starts its next activity asynchronously, so the main looper is pumped until
        // an intent is recorded; peek leaves the intent queued for the next line to take.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        // The dashboard is built from the launcher's own intent, so it receives whatever extras
        // the launcher set.
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Setting selectedItemId goes through the bottom navigation's listener, just as a user's
        // tap on the tab would.
        dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        // The destination can change before its fragment has a view, and tap() needs that view, so
        // both conditions are awaited.
        awaitMain { dashboard.navController.currentDestination?.id == R.id.profileFragment && screen().view != null }
        tap(R.id.profile_settings)
        awaitMain { dashboard.navController.currentDestination?.id == R.id.settingsFragment && screen().view != null }
    }

    /**
     * The nav host's primary navigation fragment is the destination on screen; the !! fails the
     * test if none is set yet.
     */
    private fun screen(): Fragment =
        (dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * The assertion makes the test fail on a hidden or disabled control, because performClick
     * would still run the listener on a control a user could not press.
     */
    private fun tap(id: Int) = screen().requireView().requireViewById<View>(id).run {
        assertTrue(isShown && isEnabled)
        performClick()
    }

    @Test
    fun facebookSignInFromTheSettingsShowsTheStatusAndEndsTheLoading() {
        openSettings()
        // The tap starts the sign-in; answerFacebook then gets the dashboard and signedIn = true.
        tap(R.id.settings_facebook)
        answerFacebook(dashboard, signedIn = true)
        // The toast text marks the end of the whole flow, so the checks below only run after the
        // screen has handled the result.
        awaitMain { ShadowToast.getTextOfLatestToast() == dashboard.getString(R.string.settings_signed_in) }
        assertEquals(AuthenticationProvider.FACEBOOK, runBlocking { userRepository.getCurrentUser() }.authenticationProvider)
        assertEquals(View.GONE, screen().requireView().requireViewById<View>(R.id.settings_loading).visibility)
    }

    @Test
    fun deletingTheAccountClearsItHereAndOnTheBackendAndOpensTheLauncher() {
        openSettings()
        // The token is read before deletion so the backend can be asked about it afterwards.
        val token = runBlocking { userRepository.getCurrentUser() }.token
        // Intents started during setup are dropped, so the next peek sees only the activity that
        // the delete starts.
        shadowOf(dashboard).clearNextStartedActivities()
        tap(R.id.settings_delete_account)
        awaitMain { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertEquals(OnboardingActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertFalse(runBlocking { userRepository.observeIsLoggedIn().first() })
        // runCatching turns the backend's refusal into a failure; a success would mean the deleted
        // account still accepts its token.
        val stillThere = runBlocking { runCatching { app.component.user.userApi.loginWithAccessToken(token, "en", "phone") } }
        assertTrue(stillThere.isFailure)
    }
}
