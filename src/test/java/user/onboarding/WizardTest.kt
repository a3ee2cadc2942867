package user.onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingActivity.Screen
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemFragment
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import onboarding.studyplan.StudyPlanViewModelImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import user.UserTestSupport
import usersettings.LessonIntroType
import com.google.android.material.bottomnavigation.BottomNavigationView
import user.answerFacebook
import exercise.playToSummary
import exercise.rightAnswer

/**
 * A28 from the launcher: the language wizard's rows, tapped; then B22 the story intro and A32 the study plan, whose
 * placement test the backend puts together and evaluates, to the dashboard at the level it recommends, whose name (B29) the Profile shows.
 */
@RunWith(RobolectricTestRunner::class)
class WizardTest : UserTestSupport() {

    /** Runs the main looper, its clock going on, until [done] (the backend and the database answer on other threads). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun OnboardingActivity.page() =
        (supportFragmentManager.findFragmentById(R.id.onboarding_nav_host) as NavHostFragment).childFragmentManager.fragments.lastOrNull()

    /** Taps [view] as a user does: once it is shown and enabled. */
    private fun tap(view: () -> View?) {
        await { view()?.let { it.isShown && it.isEnabled } == true }
        view()!!.performClick()
    }

    /** The wizard's row whose first line is [name], once drawn. */
    private fun OnboardingActivity.row(name: Int): View? = ((page() as? OnboardingItemFragment)?.view as? ViewGroup)
        ?.let { ((it.getChildAt(0) as ScrollView).getChildAt(0) as ViewGroup).children }
        ?.firstOrNull { (it as TextView).text.lines().first() == getString(name) }

    private fun OnboardingActivity.pick(vararg names: Int) = names.forEach { name ->
        tap { row(name) }
        tap { page()?.view?.findViewById(R.id.chooser_next) }
    }

    /** Runs the story intro's pages, tapping continue on each, to the study plan. */
    private fun OnboardingActivity.storyIntro() {
        while (true) {
            await { page() is StudyPlanFragment || (page() as? ElmeNiaFragment)?.view != null }
            val intro = page() as? ElmeNiaFragment ?: return
            tap { intro.binding.loadingButton.root }
            await { page() !== intro }
        }
    }

    /** The activity of [className] that the launcher started, once started. */
    private fun OnboardingActivity.nextStarted(className: String): Intent {
        var started: Intent? = null
        await { started = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == className }; started != null }
        return started!!
    }

    /** Sign-in from the launcher: the sign-in sheet's [button], the terms, the system's notification question. */
    private fun OnboardingActivity.signInWith(button: Int) {
        tap { findViewById(R.id.onboarding_sign_in) }
        tap { (page()?.view?.findViewById<ViewGroup>(R.id.third_party_login_recycler))?.children
            ?.firstOrNull { (it as TextView).text == getString(button) } }
        await { (page() as? TermsAndConditionsFragment)?.view != null }
        val terms = androidx.databinding.DataBindingUtil.findBinding<app.databinding.TermsAndConditionsBinding>(page()!!.requireView())!!
        tap { terms.subtitleCheckbox.checkbox }
        tap { terms.loadingButton.root }
        await { shadowOf(this).lastRequestedPermission != null }
        onRequestPermissionsResult(shadowOf(this).lastRequestedPermission.requestCode,
            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    @Test
    fun newUserGoesFromTheLauncherThroughTheWizardToTheDashboard() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.signInWith(R.string.auth_button_google)

        await { activity.screen == Screen.LANGUAGE_WIZARD }
        activity.pick(R.string.language_en, R.string.course_en, R.string.language_hu, R.string.level_title_4)
        activity.storyIntro()
        // the placement test opens: its questions, from each level of the course, all answered right recommend the last
        playPlacementTest(activity, activity.nextStarted(LessonActivity::class.java.name), right = 7, level = "Master")
        // a free user: start studying opens the sales page, whose close leads to the dashboard
        val plan = activity.page() as StudyPlanFragment
        val name = backend.sample.getAsJsonObject("course").getAsJsonArray("levels").map { it.asJsonObject }.single { it["level"].asInt == 9 }["name"].asString
        await { plan.view?.findViewById<TextView>(R.id.study_plan_header)?.text?.toString() == name }
        await { (plan.viewModel as StudyPlanViewModelImpl).salesInfo.value != null }
        tap { plan.view?.findViewById(R.id.study_plan_start) }
        val sales = activity.nextStarted("com.belriria.student.feature.billing.parent.ShopActivity")
        shadowOf(activity).receiveResult(sales, Activity.RESULT_CANCELED, null)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, activity.nextStarted(DashboardActivity::class.java.name)).setup().get()

        // the Profile shows the level by the backend's name, as the study plan did
        runBlocking { user.userSettingsRepository.set(LessonIntroType.PROFILE_SETTINGS_TOOLTIP_SHOWN, true) }
        dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        await { dashboard.findViewById<TextView>(R.id.profile_level)?.text?.toString() == "9 $name" }

        // the languages and levels are the backend's too, and a restart opens the dashboard
        val refreshed = runBlocking { user.userRepository.fetchCurrentUser().first() }
        assertEquals(CourseRes.EN, refreshed.targetLanguage!!.course!!.courseRes)
        assertEquals(LanguageRes.HU, refreshed.sourceLanguage!!.languageRes)
        assertEquals(9, refreshed.currentLevel)
        Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().nextStarted(DashboardActivity::class.java.name)
    }

    /** At the wizard's top level, three right answers of the placement test's seven recommend its third level: the plan's. */
    @Test
    fun thePlacementTestsWrongAnswersRecommendALowerLevel() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.pick(R.string.language_en, R.string.course_en, R.string.language_hu, R.string.level_title_9)
        activity.storyIntro()
        playPlacementTest(activity, activity.nextStarted(LessonActivity::class.java.name), right = 3, level = "Elementary")
        await { (activity.page() as StudyPlanFragment).view?.findViewById<TextView>(R.id.study_plan_header)?.text == "Elementary" }
        assertEquals(2, runBlocking { user.userRepository.fetchCurrentUser().first() }.currentLevel)
    }

    /** On each step (none keeps the last one's pick), Continue with nothing picked waits for a pick, which then goes on. */
    @Test
    fun continueWithNothingPickedWaitsForAPick() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        for (name in listOf(R.string.language_en, R.string.course_en, R.string.language_hu, R.string.level_title_2)) {
            await { activity.row(name) != null }
            tap { activity.page()?.view?.findViewById(R.id.chooser_next) }
            tap { activity.row(name) }
        }
        await { activity.page() is ElmeNiaFragment }
    }

    /**
     * A11 cancelled: the wizard goes on without an account, its picks kept on the device; the backend refuses the
     * placement test's summary, whose Cancel leaves the player for the study plan at the picked level.
     */
    @Test
    fun aCancelledFacebookSignInGoesOnThroughTheWizard() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.signInWith(R.string.auth_button_facebook)
        answerFacebook(activity, signedIn = false)
        await { activity.screen == Screen.LANGUAGE_WIZARD }
        activity.pick(R.string.language_en, R.string.course_en, R.string.language_hu, R.string.level_title_4)
        await { activity.page() is ElmeNiaFragment }
        val stored = runBlocking { user.userRepository.getCurrentUser() }
        assertEquals(listOf("", "en", "hu"), listOf(stored.token, stored.targetLanguage!!.code, stored.sourceLanguage!!.code))
        activity.storyIntro()
        val test = activity.nextStarted(LessonActivity::class.java.name)
        val player = Robolectric.buildActivity(LessonActivity::class.java, test).setup().get()
        player.playToSummary("0 of 0 answers correct") { question, answers -> answers.indexOf(backend.rightAnswer(question)) }
        // the backend refuses the lesson intro's setting, then the summary's evaluation: Cancel on the summary's leaves the player
        await { ShadowDialog.getShownDialogs().count { it.isShowing } == 2 }
        val refused = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Not signed in", refused.findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap { refused.getButton(android.app.AlertDialog.BUTTON_NEGATIVE) }
        await { player.isFinishing }
        shadowOf(activity).receiveResult(test, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        await { (activity.page() as StudyPlanFragment).view?.findViewById<TextView>(R.id.study_plan_header)?.text == "Intermediate" }
    }

    /** The backend refuses a signed-in user's languages (the account was deleted meanwhile): the step shows the error and stays. */
    @Test
    fun aRefusedLanguagePairShowsItsErrorOnTheStep() {
        val account = runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.pick(R.string.language_en, R.string.course_en)
        await { activity.row(R.string.language_hu) != null }
        backendCall("DELETE", "api/user", account.token)
        activity.pick(R.string.language_hu)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Not signed in", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(activity.row(R.string.language_hu)!!.isSelected)
    }

    @Test
    fun kidsCourseSkipsTheLevelStep() {
        runBlocking { user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.pick(R.string.language_en, R.string.course_en_kids, R.string.language_hu)
        await { activity.page() is ElmeNiaFragment }
        val stored = runBlocking { user.userRepository.fetchCurrentUser().first() }
        assertEquals(-1, stored.currentLevel)
        assertTrue(stored.targetLanguage!!.isKidsCourse)
    }
}
