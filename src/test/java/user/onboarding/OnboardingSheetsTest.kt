/*
 * Builds OnboardingActivity under Robolectric and walks the sheets its nav host shows after the
 * login choice. It clicks real views and data-bound buttons and checks screens, repository state
 * and started intents. The sheet extension treats the nav host's newest child fragment as the
 * sheet on top, and pickOrganizationOnTheSignInSheet goes from the login choice to the
 * organisation row. Users, terms acceptance and languages are seeded through the repositories with
 * runBlocking before the activity is built. Waits go through the shared await, or through
 * awaitTicking, which moves the main looper's clock on in larger steps for timer-driven polling.
 */
package user.onboarding

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.feature.onboarding.organization_login.OrganizationLoginFragment
import com.belriria.student.feature.choice_dialog.ChoiceDialog
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginFragment
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import app.onboarding.OnboardingSharedViewModel
import app.lesson.coroutines.LessonActivityArgs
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
import permission.PermissionState
import user.UserTestSupport
import user.await

/** A26, A29–A31, A33 and A60 from the launcher: the login choice's sheets (third-party login, terms, organisation login, the public administration's e-mail check, consent). */
@RunWith(RobolectricTestRunner::class)
class OnboardingSheetsTest : UserTestSupport() {

    /**
     * The last fragment in the nav host's child manager is taken as the visible sheet. It is null
     * while the host holds no fragment, and the cast fails if the host view is not a
     * NavHostFragment.
     */
    private fun OnboardingActivity.sheet(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.onboarding_nav_host) as NavHostFragment).childFragmentManager.fragments.lastOrNull()

    /** From the login choice: the sign-in sheet, and its organisation-code button. */
    private fun OnboardingActivity.pickOrganizationOnTheSignInSheet() {
        await { screen == Screen.LOGIN_CHOICE }
        findViewById<View>(R.id.onboarding_sign_in)!!.performClick()
        // The recycler creates its rows only after layout, so the wait needs at least one child
        // before the rows are read. Only rows that have been laid out are children and can be
        // matched.
        await { sheet() is ThirdPartyLoginFragment && (sheet()!!.view?.findViewById<RecyclerView>(R.id.third_party_login_recycler)?.childCount ?: 0) > 0 }
        val buttons = sheet()!!.requireView().findViewById<RecyclerView>(R.id.third_party_login_recycler)!!
        // Rows are matched by their text against the organisation label. first throws if no
        // laid-out row carries it.
        val label = getString(R.string.auth_button_organization)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.first { (it as TextView).text == label }.performClick()
    }

    @Test
    fun signInSheetThenTheTermsThenTheOrganisationLogin() {
        // setup() takes the activity through create, start, postCreate and resume, so the
        // launcher's routing begins right away.
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.pickOrganizationOnTheSignInSheet()
        await { activity.screen == Screen.TERMS && activity.sheet() is TermsAndConditionsFragment }

        val terms = activity.sheet()!! as TermsAndConditionsFragment
        // findBinding returns the data binding attached to the sheet's root view, giving typed
        // access to its checkbox and button.
        val binding = androidx.databinding.DataBindingUtil.findBinding<app.databinding.TermsAndConditionsBinding>(terms.requireView())!!
        // Ticking the checkbox turns buttonState true. The press then saves the terms acceptance
        // and moves on to the notification permission screen.
        binding.subtitleCheckbox.checkbox.performClick()
        await { terms.viewModel.buttonState.value }
        binding.loadingButton.root.performClick()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isTermsAndConditionsAccepted)

        // Granting the permission continues to the organisation login chosen on the sign-in sheet.
        activity.viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        await { activity.sheet() is OrganizationLoginFragment }
    }

    @Test
    fun organisationCodeLoginReachesTheWizard() {
        // Migrating and marking the terms accepted before launch makes the sign-in sheet's choice
        // go straight to the permission screen, without the terms sheet.
        runBlocking {
            LegacyMigrator(user.userRepository).migrate()
            user.userRepository.saveUserSession(user.userRepository.getCurrentUser().copy(isTermsAndConditionsAccepted = true))
        }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The cast to StateFlow reads the current value. Waiting for true ensures the acceptance
        // is loaded before the sign-in sheet is used.
        await { (activity.viewModel.getTermsAcceptedFlow() as kotlinx.coroutines.flow.StateFlow<Boolean>).value }
        activity.pickOrganizationOnTheSignInSheet()
        await { activity.screen == Screen.NOTIFICATION_PERMISSION }
        activity.viewModel.onPermissionStateChanged(PermissionState.DENIED)
        await { activity.sheet() is OrganizationLoginFragment }

        val login = activity.sheet() as OrganizationLoginFragment
        // A code and password pair that the backend accepts. The login button is pressed only once
        // isLoginEnabled has turned true.
        login.binding.inputLayout.input.setText("ACME")
        login.binding.passwordLayout.input.setText("acme-2024")
        await { login.viewModel.isLoginEnabled.value }
        login.binding.loginButton.root.performClick()
        // A successful organisation login ends on the language wizard and stores the user as an
        // organisation member.
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isOrganizationMember)
    }

    /** B3: the parent gate over the launcher, shown as the app shows it; the right answer is its success result. */
    @Test
    fun parentGateAnswersSuccessOnTheReversedDigits() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        var result: String? = null
        // Captures the string the gate returns under its result key. The listener is bound to the
        // activity's lifecycle.
        activity.supportFragmentManager.setFragmentResultListener("parent_gate_request_key", activity) { _, bundle ->
            result = bundle.getString("parent_gate_result_key")
        }
        // The gate is shown directly, with an instruction resource as its argument.
        val gate = com.belriria.student.feature.parent_gate.BravoFenDialogFragment()
        gate.arguments = androidx.core.os.bundleOf("instruction_resource_id" to R.string.parent_gate_task_description_1)
        gate.show(activity.supportFragmentManager, "BravoFenDialogFragment")
        await { gate.view != null }
        val binding = androidx.databinding.DataBindingUtil.findBinding<app.databinding.ValidationBinding>(gate.requireView())!!
        val words = listOf("one", "two", "three", "four", "five", "six", "seven", "eight", "nine")
        // The answer is read from the task text: the part after the second ": " is split on ", "
        // and each word is mapped to its index in words plus one. A word not in the list gives 0.
        // For example, "seven, two, five" gives [7, 2, 5], and "527" is typed.
        val digits = gate.viewModel.taskDescription.value.substringAfter(": ").substringAfter(": ").split(", ").map { words.indexOf(it) + 1 }
        binding.inputBinding.input.setText(digits.reversed().joinToString(""))
        binding.primaryButtonBinding.root.performClick()
        // Waits for both the result and the dialog's removal before checking the success value.
        await { result != null && !gate.isAdded }
        assertEquals("parent_gate_success", result)
    }

    /** B22: the story intro's pages in the launcher's nav host; its last page leads into the study plan for that lesson. */
    @Test
    fun storyIntroPagesLeadIntoTheLesson() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        await { activity.screen == Screen.LOGIN_CHOICE }
        // Navigates straight to the first story stage from the login choice.
        activity.navController.navigate(R.id.elmeNiaFragment, androidx.core.os.bundleOf("stage" to ElmeNiaStage.FIRST))
        // The provider is keyed on the activity, so shared is the same activity-scoped instance
        // that the story pages write their page count into.
        val shared = androidx.lifecycle.ViewModelProvider(activity)[OnboardingSharedViewModel::class.java]
        await { activity.sheet() is ElmeNiaFragment }
        // Each press swaps in a new page. The wait needs a different instance (!==) at the
        // expected stage, since the old page can stay last in the manager during the transition.
        for (stage in listOf(ElmeNiaStage.SECOND, ElmeNiaStage.THIRD, ElmeNiaStage.ONBOARDING_LESSON)) {
            val page = activity.sheet() as ElmeNiaFragment
            await { page.view != null }
            page.binding.loadingButton.root.performClick()
            await { (activity.sheet() as? ElmeNiaFragment)?.takeIf { it !== page }?.navArgs?.stage == stage }
        }
        val last = activity.sheet() as ElmeNiaFragment
        // On the last page the button's label switches to start_lesson. Its press opens the study
        // plan with ONBOARDING_LESSON in its arguments.
        await { last.view != null && last.binding.loadingButton.labelView.text == activity.getString(R.string.start_lesson) }
        last.binding.loadingButton.root.performClick()
        await { activity.sheet() is com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment }
        @Suppress("DEPRECATION")
        assertEquals(com.belriria.student.model.core.LessonType.ONBOARDING_LESSON, activity.sheet()!!.requireArguments().getSerializable("lessonType"))
        // After the first page and three presses, the shared state's page count is 4.
        assertEquals(4, shared.sharedState.value!!.page)
    }

    /**
     * A32: the story intro's lesson (here the placement test) opens the study plan in the launcher's nav host,
     * which opens the lesson player; the test's recommended level comes back into the plan's header, the plan shows
     * its title and summary, and start opens the sales offer.
     */
    @Test
    fun studyPlanOpensTheLessonShowsThePlanAndStartOpensTheSales() {
        // A trial user with an English target language is signed in before launch, so the launcher
        // opens on the language wizard.
        runBlocking {
            user.authenticator.loginAsTrial(null, true, true, false, true).first()
            user.userRepository.setTargetLanguage(com.belriria.student.model.core.TargetLanguage(com.belriria.student.model.core.LanguageRes.EN, emptyList(), true))
        }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        // navigateToLesson on the activity-scoped shared view model is what places the study plan
        // in the nav host.
        androidx.lifecycle.ViewModelProvider(activity)[OnboardingSharedViewModel::class.java]
            .navigateToLesson(com.belriria.student.model.core.LessonType.PLACEMENT_TEST)
        await { activity.sheet() is com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment }
        // The plan waits 300 ms before it opens the lesson.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        // Each call drains the next started intent into started. nextStartedActivity removes an
        // intent once it is read, so the list keeps every intent seen across waits.
        val started = mutableListOf<android.content.Intent>()
        val collect = { shadowOf(activity).nextStartedActivity?.let { started += it }; started }
        await { collect().any { it.component?.className == com.belriria.student.feature.dashboard.learning.lesson.LessonActivity::class.java.name } }
        // Reads the lesson type back from the started intent's extras through the generated args
        // class.
        assertEquals(com.belriria.student.model.core.LessonType.PLACEMENT_TEST,
            LessonActivityArgs.fromBundle(started.last().extras!!).lessonArguments.type)
        // The test, three of its questions answered right, recommends level 2: the plan sets it and shows that level's info in its header.
        playPlacementTest(activity, started.last(), right = 3, level = "Elementary")
        // The expected header text is the level-2 name read from the content repository.
        val levelName = runBlocking { app.component.learn.contentRepository.getLevelInfo(2).name }
        await { (activity.sheet() as com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment).view?.findViewById<TextView>(R.id.study_plan_header)?.text == levelName }
        assertEquals(2, runBlocking { user.userRepository.getCurrentUser() }.currentLevel)

        val plan = activity.sheet() as com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment
        // Looks the summary binding up again on each call, so it always reads the plan's current
        // view.
        val summary = { androidx.databinding.DataBindingUtil.getBinding<app.databinding.StudyPlanSummaryBinding>(plan.requireView().findViewById(R.id.study_plan_summary)!!)!! }
        await { plan.view != null && plan.requireView().findViewById<TextView>(R.id.study_plan_title)!!.text == activity.getString(R.string.study_plan_title) }
        await { summary().sentenceListItem.text == activity.getString(R.string.study_plan_summary) }
        assertEquals(activity.getString(R.string.study_plan_title), summary().sentenceListContainer.text.toString())

        // A fixed two-second wall-clock pause before start is pressed. await simply polls until
        // that time has passed.
        val loaded = System.currentTimeMillis() + 2_000
        await { System.currentTimeMillis() > loaded }
        plan.requireView().findViewById<View>(R.id.study_plan_start)!!.performClick()
        // The sales screen is matched by its class name string.
        await { collect().any { it.component?.className == "com.belriria.student.feature.billing.parent.ShopActivity" } }
    }

    /**
     * A60 then A33: the public administration's link opens the launcher; after its terms the sign-in e-mail goes
     * out and the e-mail check counts down to a resend; once the link is confirmed the user is signed in, the
     * consent dialog asks once (its terms saved no consent), and the accepted consent leads on.
     */
    @Test
    fun publicAdministrationLinkSignsInThroughTheEmailCheckThenAsksForConsent() {
        // The launcher is created with the public-administration link as its starting intent, as a
        // tapped link would open it.
        val link = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("belriria://public-administration/pa-auth-1"))
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java, link).setup()
        // Reads the controller's activity on each call rather than holding one instance.
        val activity = { controller.get() }
        // The link sets the onboarding type to PUBLIC_ADMINISTRATION. Sign-in then opens the terms
        // sheet instead of the provider choice.
        await { activity().screen == Screen.LOGIN_CHOICE && activity().viewModel.getOnboardingType().value == onboardingflow.OnboardingType.PUBLIC_ADMINISTRATION }
        activity().findViewById<View>(R.id.onboarding_sign_in)!!.performClick()
        await { activity().sheet() is TermsAndConditionsFragment }
        val terms = activity().sheet()!! as TermsAndConditionsFragment
        val binding = androidx.databinding.DataBindingUtil.findBinding<app.databinding.TermsAndConditionsBinding>(terms.requireView())!!
        binding.subtitleCheckbox.checkbox.performClick()
        await { terms.viewModel.buttonState.value }
        binding.loadingButton.root.performClick()
        await { activity().screen == Screen.NOTIFICATION_PERMISSION }
        activity().viewModel.onPermissionStateChanged(PermissionState.GRANTED)

        // After the permission, the institutional login sheet shows the e-mail check once its view
        // exists.
        await { (activity().sheet() as? InstitutionalLoginFragment)?.view != null }
        val check = activity().sheet() as InstitutionalLoginFragment
        val primary = androidx.databinding.DataBindingUtil.getBinding<app.databinding.LoadingButtonBinding>(check.requireView().findViewById(R.id.institutional_login_primary)!!)!!
        // Captures the two digits in parentheses at the end of the label, so a label ending in
        // "(45)" gives 45. Any value in 1..60 shows the countdown is running.
        val countdown = Regex(".*\\((\\d\\d)\\)")
        await { countdown.find(primary.labelView.text)?.groupValues?.get(1)?.toInt()?.let { it in 1..60 } == true }
        assertTrue(!check.viewModel.primaryButtonEnabled.value)
        // The poll token comes from the sheet's arguments. Confirming it on the backend is the
        // event the sheet's polling waits for.
        backendCall("POST", "api/auth/poll-tokens/${check.requireArguments().getString(InstitutionalLoginFragment.POLL_TOKEN)}/confirm")
        // awaitTicking moves the clock on in 500 ms steps, so the sheet's timed polls run before
        // the confirmed text appears.
        awaitTicking { check.view?.findViewById<TextView>(R.id.institutional_login_text)?.text == activity().getString(R.string.public_administration_email_confirmed) }
        assertTrue(runBlocking { user.userRepository.getCurrentUser() }.isPublicAdministrationMember)
        primary.root.performClick()

        // Pressing the primary button after the confirmation opens the consent choice dialog as
        // the newest sheet.
        await { (activity().sheet() as? ChoiceDialog)?.view != null }
        val consent = androidx.databinding.DataBindingUtil.findBinding<app.databinding.ChoiceDialogBinding>((activity().sheet() as ChoiceDialog).requireView())!!
        // A33: its buttons say which is which
        await { consent.primaryButton.labelView.text == activity().getString(R.string.consent_choice_accept) }
        assertEquals(activity().getString(R.string.consent_choice_decline), consent.secondaryButton.labelView.text.toString())
        assertTrue(consent.primaryButton.root.isShown && consent.primaryButton.root.isEnabled)
        // Accepting leads to the wizard or the dashboard and stores MARKETING_CONSENT_ACCEPTED as
        // true.
        consent.primaryButton.root.performClick()
        await { activity().screen == Screen.LANGUAGE_WIZARD || activity().screen == Screen.DASHBOARD }
        assertTrue(runBlocking { user.userSettingsRepository.getBoolean(usersettings.LessonIntroType.MARKETING_CONSENT_ACCEPTED, false).first() })
    }

    /** As [await], with the main looper's clock moving on (the e-mail check polls every few seconds). */
    private fun awaitTicking(done: () -> Boolean) {
        // Has the same 30-second wall-clock limit as await, but each round idles the main looper
        // by 500 ms and sleeps 10 ms. Timer-driven polling therefore fires in far fewer rounds.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            Thread.sleep(10)
        }
    }
}
