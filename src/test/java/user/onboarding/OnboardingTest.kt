/*
 * Exercises the launcher, OnboardingActivity, under Robolectric: the route from the login choice
 * through terms and notification permission to the wizard or dashboard. It also covers the
 * promotion-code, DKT and Neptun deeplinks and the lesson and sales screens they start. Users,
 * preferences and backend routes are seeded before each activity is built, and launch and open
 * build it with or without a link intent. closeStarted takes the next intent the launcher started,
 * runs that activity, closes it through a lambda and returns its result, so the routing after a
 * result can be checked. One test drives OnboardingItemViewModelImpl directly with the backend
 * stopped.
 */
package user.onboarding

import android.os.Looper
import androidx.lifecycle.viewModelScope
import base.ErrorEvent
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemStep
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemViewModelImpl
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.user.User
import com.belriria.student.model.user.resolveTargetLanguage
import level.CurrentLevelMapper
import n9.ItemState
import n9.LevelItem
import backend.BillingRoutes
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import migration.LegacyMigrator
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import onboardingflow.OnboardingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import permission.PermissionState
import user.UserTestSupport
import user.await

/** A25–A27 and A35: the launcher's splash, deeplinks, login choice and routing after the login. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingTest : UserTestSupport() {

    @Test
    fun aLevelTheBackendCannotSaveShowsItsErrorAndContinueStaysUsable() {
        // A session whose token the backend does not accept, so saving the chosen level cannot
        // succeed.
        runBlocking { user.userRepository.saveUserSession(User(id = 7, token = "no-such-token", authenticationProvider = AuthenticationProvider.GOOGLE)) }
        val vm = OnboardingItemViewModelImpl(
            app.component.crashReporter, user.userRepository, user.appSettingsRepository, user.resourceProvider,
            user.analytics, user.currentLanguageCode, app.component.lesson.vibrator,
        )
        val errors = mutableListOf<ErrorEvent>()
        // Errors are recorded, while the actions collector only keeps that flow subscribed and
        // drops what it emits.
        vm.viewModelScope.launch { vm.errors.collect { errors += it } }
        vm.viewModelScope.launch { vm.actions.collect { } }
        // The !! asserts that resolveTargetLanguage found a target language for the business
        // course code.
        vm.setOnboardingStep(OnboardingItemStep.LanguageLevelStep(resolveTargetLanguage(false, false, false, CourseRes.EN_SP_BUSINESS.code, 1)!!))
        vm.onItemClicked(LevelItem(ItemState.DEFAULT, CurrentLevelMapper.LEVEL_2))
        // Stopping the backend before the continue press makes the level's save fail. An error
        // event must arrive, and loading must end false so the button stays usable.
        backend.stop()
        vm.onContinueButtonClicked()
        await { errors.isNotEmpty() }
        assertFalse(vm.isLoading.value)
    }

    /**
     * setup() takes the activity to resumed, so its routing starts before the first await.
     */
    private fun launch(): OnboardingActivity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()

    /** Opens the launcher on [link], as a tapped deeplink does. */
    private fun open(link: String) = Robolectric.buildActivity(OnboardingActivity::class.java,
        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup().get()

    /** Opens the [type] screen that [launcher] started, [close]s it as a user does and hands its result back to the launcher. */
    private fun <T : android.app.Activity> closeStarted(launcher: OnboardingActivity, type: Class<T>, close: T.() -> Unit) {
        // Waits until the launcher has started something, takes that intent off the queue and
        // checks its class. It then builds the named activity from the same intent.
        await { shadowOf(launcher).peekNextStartedActivity() != null }
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(type.name, started.component?.className)
        val screen = Robolectric.buildActivity(type, started).setup().get()
        screen.close()
        await { screen.isFinishing }
        // Hands the closed screen's result code and data to the launcher through Robolectric's
        // result delivery for that intent.
        shadowOf(launcher).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The sales page's close button, once shown. */
    private val closeSales: ShopActivity.() -> Unit = {
        await { findViewById<android.view.View>(R.id.sales_close_button)?.isShown == true }
        requireViewById<android.view.View>(R.id.sales_close_button).performClick()
    }

    @Test
    fun newUserChoosesALoginAcceptsTheTermsAndSignsInToTheWizard() {
        val activity = launch()
        await { activity.screen == Screen.LOGIN_CHOICE }

        // With the terms not yet accepted, the first TRIAL press stops at the terms screen.
        activity.viewModel.onAuthButtonClicked(AuthenticationProvider.TRIAL)
        await { activity.screen == Screen.TERMS }

        // The terms are accepted through the repository rather than the sheet. After the flag
        // reads true, the second TRIAL press goes on to the permission screen.
        runBlocking {
            val guest = user.userRepository.getCurrentUser()
            user.userRepository.saveUserSession(guest.copy(isTermsAndConditionsAccepted = true))
        }
        await { (activity.viewModel.getTermsAcceptedFlow() as kotlinx.coroutines.flow.StateFlow<Boolean>).value }
        activity.viewModel.onAuthButtonClicked(AuthenticationProvider.TRIAL)
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        // Denying the permission still leads on to the wizard, with a non-empty token saved.
        activity.viewModel.onPermissionStateChanged(PermissionState.DENIED)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.token.isNotEmpty())
    }

    @Test
    fun googleLoginRunsThroughTheHostsActivity() {
        // Migrating and accepting the terms first lets the Google press go straight to the
        // permission screen.
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        runBlocking { user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(isTermsAndConditionsAccepted = true)) }
        val activity = launch()
        await { activity.screen == Screen.LOGIN_CHOICE && (activity.viewModel.getTermsAcceptedFlow() as StateFlow<Boolean>).value }
        activity.viewModel.onAuthButtonClicked(AuthenticationProvider.GOOGLE)
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertEquals(AuthenticationProvider.GOOGLE, runBlocking { user.userRepository.getCurrentUser() }.authenticationProvider)
    }

    @Test
    fun signedInUserWithFinishedOnboardingGoesToTheDashboard() {
        // A trial login whose session is marked as having seen onboarding makes the launcher route
        // straight to the dashboard.
        runBlocking {
            val signedIn = user.authenticator.loginAsTrial(null, true, true, false, false).first()
            user.userRepository.saveUserSession(signedIn.copy(hasSeenOnboarding = true))
        }
        val activity = launch()
        await { activity.screen == Screen.DASHBOARD }
    }

    /** A25: the launcher reads the promotion-code, DKT and Neptun links. */
    @Test
    fun deeplinksSetTheOnboardingKindAndWhatFollowsTheLogin() {
        // A promotion link stops at the login choice with something pending, while the DKT link
        // goes directly to the permission screen.
        val promotion = open("belriria://promotion-code/SPRING")
        await { promotion.screen == Screen.LOGIN_CHOICE }
        assertTrue(promotion.viewModel.hasPending())

        val dkt = open("belriria://dkt?lessonId=5&assignmentId=7")
        await { dkt.screen == Screen.NOTIFICATION_PERMISSION }

        val neptun = open("belriria://neptun/neptun-auth-1?instituteId=ELTE")
        // An Unconfined GlobalScope collector keeps getOnboardingType subscribed so its value
        // updates. It is cancelled once the value is seen.
        val subscriber = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { neptun.viewModel.getOnboardingType().collect {} }
        await { neptun.viewModel.getOnboardingType().value == OnboardingType.NEPTUN }
        subscriber.cancel()
    }

    /** A25: a Neptun link's sign-in checks the link's token with the backend and signs its student in, on to the wizard. */
    @Test
    fun neptunLinkSignsTheStudentInWithTheLinksToken() {
        // The sign-in button under the Neptun type checks the link's token with the backend before
        // the wizard. On success the stored user is a Neptun member.
        val activity = open("belriria://neptun/neptun-auth-1?instituteId=ELTE")
        await { activity.screen == Screen.LOGIN_CHOICE && activity.viewModel.getOnboardingType().value == OnboardingType.NEPTUN }
        activity.findViewById<android.view.View>(com.belriria.student.R.id.onboarding_sign_in)!!.performClick()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isNeptunMember)
    }

    /** A25: a Neptun link with a language switches the app's language and the user's source language to it. */
    @Test
    fun neptunLinkWithALanguageSwitchesTheLanguage() {
        runBlocking { LegacyMigrator(user.userRepository).migrate() }
        val activity = open("belriria://neptun/neptun-auth-1?instituteId=ELTE&language=hu")
        // The language switch recreates the screen; its view model goes on.
        val subscriber = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { activity.viewModel.getOnboardingType().collect {} }
        await { user.appLocaleController.languageCode == "hu" }
        // The Neptun onboarding follows the language's switch after a short pause.
        await { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); activity.viewModel.getOnboardingType().value == OnboardingType.NEPTUN }
        subscriber.cancel()
        assertEquals("hu", runBlocking { user.userRepository.getCurrentUser() }.sourceLanguage?.code)
    }

    /** A25: a Neptun link whose token the backend doesn't know signs no one in. */
    @Test
    fun neptunLinkWithAnUnknownTokenSignsNoOneIn() {
        // A token the backend does not know: after the permission an error dialog shows, no Neptun
        // member is stored and the screen stays on the permission screen.
        val activity = open("belriria://neptun/forged?instituteId=ELTE")
        await { activity.screen == Screen.LOGIN_CHOICE && activity.viewModel.getOnboardingType().value == OnboardingType.NEPTUN }
        activity.viewModel.onAuthButtonClicked(AuthenticationProvider.NEPTUN)
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        // the launcher shows the error
        await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(runBlocking { user.userRepository.getCurrentUser() }.isNeptunMember)
        assertEquals(Screen.NOTIFICATION_PERMISSION, activity.screen)
    }

    /** A25–A27: a DKT link signs in through the DKT sign-on and opens the assigned lesson (lesson 2 is free); left, the wizard follows. */
    @Test
    fun dktLinkSignsInWithDktAndOpensTheAssignedLesson() {
        val activity = open("belriria://dkt?lessonId=2&assignmentId=7")
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        // Clears earlier started intents so closeStarted picks up only the intent that follows the
        // permission.
        shadowOf(activity).clearNextStartedActivities()
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        // Inside the lesson: press start, wait for the exercise destination, press back, then
        // confirm the positive button of the exit dialog. The dialog is found as the last child of
        // the primary navigation fragment.
        closeStarted(activity, LessonActivity::class.java) {
            await { findViewById<android.view.View>(R.id.lesson_intro_start)?.isShown == true }
            requireViewById<android.view.View>(R.id.lesson_intro_start).performClick()
            val nav = androidx.navigation.Navigation.findNavController(this, R.id.lesson_content_container)
            await { nav.currentDestination?.id == R.id.lesson_exercise_destination }
            onBackPressedDispatcher.onBackPressed()
            val exit = { (supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last() as? androidx.fragment.app.DialogFragment)?.dialog as? android.app.AlertDialog }
            await { exit()?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.isShown == true }
            exit()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // After the lesson closes the launcher goes on to the wizard, with a DKT member who is not
        // pro.
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        val student = runBlocking { user.userRepository.getCurrentUser() }
        assertTrue(student.isDktMember)
        assertFalse(student.isPro)
    }

    /** A25: a DKT link to a locked lesson opens the sales page instead (lesson 7 is not free), whose close goes on to the wizard. */
    @Test
    fun dktLinkToALockedLessonOpensTheSalesPage() {
        val activity = open("belriria://dkt?lessonId=7&assignmentId=7")
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        shadowOf(activity).clearNextStartedActivities()
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        // For a lesson that is not free, the started screen is the shop, and its close button
        // leads on to the wizard.
        closeStarted(activity, ShopActivity::class.java, closeSales)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
    }

    /** Signs in a new user who redeems [code] on the backend (as the dashboard does) and comes back. */
    private fun signInHavingRedeemed(code: String?) = runBlocking {
        // Signs in as trial and redeems the code when one is given. It then fetches the user from
        // the backend, so the returned user carries the redeemed coupon.
        user.authenticator.loginAsTrial(null, true, true, false, false).first()
        code?.let { app.component.billing.subscriptionRepository.redeemPromotionCode(it).first() }
        user.userRepository.fetchCurrentUser().first()
    }

    /** A27: a promotion link of an onboarded user whose redeemed code carries a Pro coupon opens the sales page, whose close leads to the dashboard. */
    @Test
    fun promotionLinkWithARedeemedProCouponOpensTheSalesPage() {
        // Registers the promotion code on the backend's billing routes before the user redeems it.
        BillingRoutes.of(backend).addPromotionCode("SPRING", 30)
        val pro = signInHavingRedeemed("SPRING")
        assertEquals(com.belriria.student.model.user.CouponType.PRO, pro.promotionCode?.coupon?.type)
        // Marks onboarding as seen, so after the shop closes the launcher routes to the dashboard
        // and starts DashboardActivity.
        runBlocking { user.userRepository.saveUserSession(pro.copy(hasSeenOnboarding = true)) }
        val activity = open("belriria://promotion-code/SPRING")
        closeStarted(activity, ShopActivity::class.java, closeSales)
        await { activity.screen == Screen.DASHBOARD }
        assertEquals(com.belriria.student.feature.dashboard.DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** A27: a discount coupon opens the sales page too; with no coupon the promotion link goes on to the wizard. */
    @Test
    fun promotionLinkRoutesByTheCouponsKind() {
        BillingRoutes.of(backend).addDiscountCode("HALF")
        assertEquals(com.belriria.student.model.user.CouponType.DISCOUNT, signInHavingRedeemed("HALF").promotionCode?.coupon?.type)
        // With a discount coupon the same kind of link also starts the shop first.
        val discount = open("belriria://promotion-code/HALF")
        await { shadowOf(discount).peekNextStartedActivity() != null }
        assertEquals(com.belriria.student.feature.billing.parent.ShopActivity::class.java.name,
            shadowOf(discount).nextStartedActivity.component?.className)

        // Clearing the stored promotion code makes the same link go on to the wizard without
        // starting any activity.
        runBlocking { user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(promotionCode = null)) }
        val none = open("belriria://promotion-code/HALF")
        await { none.screen == Screen.LANGUAGE_WIZARD }
        assertEquals(null, shadowOf(none).peekNextStartedActivity())
    }

    /**
     * A27, A35 and A16: a DKT parent (the DKT sign-on's setting) is welcomed with the DKT offboarding dialog: on to
     * the wizard, or signed out, of the DKT sign-on too.
     */
    @Test
    fun dktParentIsWelcomedWithTheOffboardingDialogAndGoesOnOrSignsOut() {
        // The DKT parent flag is written to the storage preferences before the DKT login, so that
        // login treats the user as a parent.
        val preferences = app.getSharedPreferences(modules.StorageModule.PREFERENCES, 0)
        preferences.edit().putBoolean(auth.DktIdentityProviderImpl.DKT_PARENT, true).commit()
        // loginWithDkt takes an activity, so a bare, unstarted one is built just for the call.
        runBlocking { user.authenticator.loginWithDkt(Robolectric.buildActivity(android.app.Activity::class.java).get(), true, false, true).first() }
        // Returns the top sheet only when it is the DKT offboarding dialog and its view exists,
        // and null otherwise, which lets the waits detect both its arrival and its removal.
        fun OnboardingActivity.offboarding(): androidx.fragment.app.Fragment? =
            (supportFragmentManager.findFragmentById(com.belriria.student.R.id.onboarding_nav_host) as androidx.navigation.fragment.NavHostFragment)
                .childFragmentManager.fragments.lastOrNull()?.takeIf { it is feature.dktoffboarding.DktOffboardingDialog && it.view != null }
        // executePendingBindings applies bound values, so the title and labels are current when
        // read.
        fun OnboardingActivity.buttons() = androidx.databinding.DataBindingUtil.findBinding<app.databinding.DialogButtonsBinding>(offboarding()!!.requireView())!!
            .also { it.executePendingBindings() }

        // Two launches with the same DKT session: the primary button goes on to the wizard. The
        // secondary button signs out, returns to the login choice and removes the dkt_session
        // preference.
        val goesOn = launch()
        await { goesOn.offboarding() != null }
        assertEquals(goesOn.getString(com.belriria.student.R.string.dkt_offboarding_title), goesOn.buttons().titleView.text.toString())
        goesOn.buttons().primaryButton.root.performClick()
        await { goesOn.screen == Screen.LANGUAGE_WIZARD }

        val signsOut = launch()
        await { signsOut.offboarding() != null }
        signsOut.buttons().secondaryButton.root.performClick()
        await { signsOut.offboarding() == null && signsOut.screen == Screen.LOGIN_CHOICE }
        assertFalse(runBlocking { user.userRepository.observeIsLoggedIn().first() })
        assertFalse(preferences.contains("dkt_session"))
    }
}
