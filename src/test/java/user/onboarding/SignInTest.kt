/*
 * Runs the onboarding and shop activities under Robolectric and signs in through their real
 * screens. It covers a Facebook answer from the launcher and from the shop, the trial button
 * through the terms sheet, one-time login links, and a signed-in user's DKT link that leads to the
 * B2C to DKT switch. Tests advance only by polling await on the activity's screen, the fragment on
 * top of the navigation host, or a dialog. Views are pressed through tap, so a hidden or disabled
 * control fails the test. The private extensions at the end find the current sheet and step
 * through the institutional screen, and assertSwitchedToDkt checks where a switch must end.
 */
package user.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import app.databinding.LoadingButtonBinding
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import migration.LegacyMigrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import permission.PermissionState
import user.UserTestSupport
import user.answerFacebook
import user.repository.UserRepository
import user.await

/** A11, A14, A15 and A59 from the launcher: Facebook's answer, the trial, one-time login links, the B2C → DKT switch. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : UserTestSupport() {

    /**
     * Builds the launcher with an ACTION_VIEW intent whose data is the parsed link, or no data
     * when link is null. setup then runs it to resumed.
     */
    private fun open(link: String? = null): OnboardingActivity = Robolectric.buildActivity(OnboardingActivity::class.java,
        Intent(Intent.ACTION_VIEW, link?.let(android.net.Uri::parse))).setup().get()

    /**
     * A bare started activity, used only as the activity argument of the Google logins.
     */
    private val anyActivity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun current(): User = runBlocking { user.userRepository.getCurrentUser() }

    /**
     * The assertion makes a tap fail when a user could not tap the view, because it is hidden or
     * disabled, instead of clicking it anyway.
     */
    private fun View.tap() {
        assertTrue(isShown && isEnabled)
        performClick()
    }

    @Test
    fun facebookLoginFromTheLauncherIsCancelledThenSignsIn() {
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        // Stores the terms as already accepted. The wait below checks this through the terms flow
        // before any button is used.
        runBlocking { user.userRepository.saveUserSession(current().copy(isTermsAndConditionsAccepted = true)) }
        val activity = open()
        await { activity.screen == Screen.LOGIN_CHOICE && (activity.viewModel.getTermsAcceptedFlow() as StateFlow<Boolean>).value }
        // Runs the same path twice on one activity: first the Facebook answer is a cancel, then a
        // sign-in. Each time the permission screen comes before Facebook is answered.
        for (signedIn in listOf(false, true)) {
            activity.viewModel.onAuthButtonClicked(AuthenticationProvider.FACEBOOK)
            await { activity.screen == Screen.NOTIFICATION_PERMISSION }
            activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
            answerFacebook(activity, signedIn)
            // Cancelled, the onboarding goes on without an account; signed in, with the Facebook account.
            await { activity.screen == Screen.LANGUAGE_WIZARD }
            assertEquals(signedIn, current().authenticationProvider == AuthenticationProvider.FACEBOOK)
        }
    }

    /** A11 in the shop: the Facebook sign-in's answer reaches the shop's host. */
    @Test
    fun facebookLoginFromTheShopSignsIn() {
        // The shop opens with a trial session, which the Facebook answer must then replace as the
        // provider.
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        shop.viewModel.signInWithFacebook(shop)
        answerFacebook(shop, signedIn = true)
        await { current().authenticationProvider == AuthenticationProvider.FACEBOOK }
    }

    @Test
    fun theLaunchersTrialButtonStartsLearningThroughTheTerms() {
        val activity = open()
        await { activity.screen == Screen.LOGIN_CHOICE }
        activity.findViewById<TextView>(R.id.onboarding_trial)!!.tap()
        await { activity.screen == Screen.TERMS && (activity.sheet() as? TermsAndConditionsFragment)?.view != null }
        val terms = activity.sheet() as TermsAndConditionsFragment
        val binding = DataBindingUtil.findBinding<app.databinding.TermsAndConditionsBinding>(terms.requireView())!!
        // One click on the subtitle checkbox is enough to enable the loading button.
        binding.subtitleCheckbox.checkbox.performClick()
        await { binding.loadingButton.root.isEnabled }
        binding.loadingButton.root.tap()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertEquals(AuthenticationProvider.TRIAL, current().authenticationProvider)
        assertTrue(current().token.isNotEmpty())
        // Agree all ticked the analytics consent too: the account has it, and so has the session after the login.
        assertTrue(current().isAnalyticalConsentAccepted)
        // backendCall reads the account over the API with the session token. This checks the
        // stored account, not only the local session.
        assertTrue(backendCall("GET", "api/user", current().token).contains("\"analyticsAccepted\":true"))
    }

    @Test
    fun oneTimeLinkSignsInAndAUsedOneShowsItsErrorAndSignsNoOneIn() {
        // The account's e-mail side makes the link; the app is signed out meanwhile.
        val account = runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        // The response is a JSON object whose key and token fields become the host and path of the
        // link.
        val oneTime = com.google.gson.JsonParser.parseString(backendCall("POST", "api/auth/one-time-tokens", account.token)).asJsonObject
        val uri = "belriria://${oneTime["key"].asString}/${oneTime["token"].asString}"
        // Waits for the logout flow's first value, so the link is opened signed out.
        runBlocking { user.userRepository.logout().first() }
        val link = open(uri)
        await { link.screen == Screen.LANGUAGE_WIZARD }
        assertEquals(account.id, current().id)

        // The same link opened a second time leaves the launcher on the login choice with an error
        // dialog, and the token stays empty.
        runBlocking { user.userRepository.logout().first() }
        val used = open(uri)
        await { used.screen == Screen.LOGIN_CHOICE && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Unknown or used one-time token",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(current().token.isEmpty())
    }

    @Test
    fun trialUserSwitchesToDktAndOpensTheLinksLesson() {
        val trial = runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = openDktLinkSignedInAs(trial)
        // The trial path needs two primary taps: switch, then continue on the screen that shows
        // the trial text.
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_switch)
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_continue, R.string.b2c_to_dkt_trial)
        assertSwitchedToDkt(activity, trial)
    }

    @Test
    fun freeUserKeepsTheAccountAndGoesToTheDashboard() {
        // The id token string is passed to loginWithGoogle as is. Keeping the account with the
        // secondary button starts the dashboard and leaves the user id unchanged.
        val google = runBlocking { user.authenticator.loginWithGoogle(true, anyActivity, "google-id-token:free@example.com", true, false, true, false, null).first() }
        val activity = openDktLinkSignedInAs(google)
        activity.tapInstitutional(R.id.institutional_login_secondary, R.string.b2c_to_dkt_keep)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(google.id, current().id)
    }

    /** A Pro user's subscription is cancelled first; the stand-in backend has none for the account: 620, the FAQ. */
    @Test
    fun proUserIsToldHowToCancelThenSwitchesToDkt() {
        val google = runBlocking { user.authenticator.loginWithGoogle(true, anyActivity, "google-id-token:pro@example.com", true, false, true, false, null).first() }
        // isPro is set only on the copy saved as the session. This sends the switch through the
        // cancel steps: continue, cancel, then the FAQ button once the cancel-failed text shows.
        val activity = openDktLinkSignedInAs(google.copy(isPro = true))
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_switch)
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_continue, R.string.b2c_to_dkt_logged_in)
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_cancel_button, R.string.b2c_to_dkt_cancel)
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_faq, R.string.b2c_to_dkt_cancel_failed)
        // The FAQ dialog must show the generic text. Confirming it returns to the institutional
        // screen, where continue now sits under the FAQ-read text.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val faq = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.b2c_to_dkt_faq_generic), faq.findViewById<TextView>(android.R.id.message)!!.text.toString())
        faq.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        activity.tapInstitutional(R.id.institutional_login_primary, R.string.b2c_to_dkt_continue, R.string.b2c_to_dkt_faq_read)
        assertSwitchedToDkt(activity, google)
    }

    /** A signed-in [signedIn] user opens a DKT link to lesson 2 (free): the launcher opens on the B2C → DKT step. */
    private fun openDktLinkSignedInAs(signedIn: User): OnboardingActivity {
        // The session is saved with onboarding marked as seen before the activity starts.
        runBlocking { user.userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true)) }
        val activity = open("belriria://dkt?lessonId=2&assignmentId=7")
        await { activity.institutionalText() == activity.getString(R.string.b2c_to_dkt) }
        return activity
    }

    private fun assertSwitchedToDkt(activity: OnboardingActivity, b2cUser: User) {
        // A switch ends with the lesson activity started and the current user a DKT member. The
        // former account is kept under TMP_USER_ID with its own id.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LessonActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(current().isDktMember)
        assertEquals(b2cUser.id, runBlocking { user.userRepository.observeUser(UserRepository.TMP_USER_ID).first() }?.id)
    }

    /**
     * Takes the last child fragment of the navigation host as the screen on top. It is null before
     * any destination is shown.
     */
    private fun OnboardingActivity.sheet() =
        (supportFragmentManager.findFragmentById(R.id.onboarding_nav_host) as NavHostFragment).childFragmentManager.fragments.lastOrNull()

    /**
     * Null unless the top fragment is the institutional login one and its view exists.
     */
    private fun OnboardingActivity.institutionalText() =
        (sheet() as? InstitutionalLoginFragment)?.view?.findViewById<TextView>(R.id.institutional_login_text)?.text?.toString()

    /** Taps the institutional screen's [button] once it reads [label] (and the screen, where given, [text]). */
    private fun OnboardingActivity.tapInstitutional(button: Int, label: Int, text: Int? = null) {
        // A local function, so the binding is looked up again on each call in case the sheet on
        // top has been replaced. It requires both the sheet and the button to exist.
        fun binding() = DataBindingUtil.getBinding<LoadingButtonBinding>(sheet()!!.requireView().findViewById(button)!!)!!
        await { institutionalText() != null && binding().labelView.text == getString(label) }
        text?.let { assertEquals(getString(it), institutionalText()) }
        binding().root.tap()
    }
}
