/*
 * Walks the dashboard's Profile tab and the screens it leads to, starting from a signed-in launch
 * under Robolectric. openProfile must run first in each test, since it sets dashboard. It signs in
 * (by default a trial user with onboarding seen, a given level and a target language) and marks
 * the profile tooltip as shown. It then starts OnboardingActivity, builds a DashboardActivity from
 * the intent that activity starts and selects the Profile tab. After that, click and text act on
 * the current nav destination's view, awaitAt waits for a destination, and popBackStack goes back.
 * The tests cover the level row and level-up, choosers, the store prompt, consents, streaks, pro
 * details and reviews.
 */
package profile

import analytics.BasicReviewEvent
import analytics.LogAnalytics
import analytics.ReviewRating
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.R
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.profile.ProfileFragment
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.belriria.student.feature.dashboard.settings.consent_settings.ConsentModeSettingsFragment
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import com.belriria.student.model.user.targetLanguageForUser
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belriria.student.network.ApiClient
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopclass.messageText
import streak.StreakApi
import usersettings.LessonIntroType

/** B29, B31, B20, A34, B32, A43: from the launcher through the dashboard's Profile tab to each screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : ProfileTestSupport() {
    /**
     * Set by openProfile. Any helper used before it throws UninitializedPropertyAccessException.
     */
    private lateinit var dashboard: DashboardActivity

    /** Signs in ([signedIn]: a trial user), starts the launcher, follows it to the dashboard and opens the Profile tab. */
    private fun openProfile(kids: Boolean = false, level: Int = 1, signedIn: suspend () -> Unit = {
        val user = signIn()
        val language = if (kids) resolveTargetLanguage(false, false, false, null, -1) else user.targetLanguageForUser("en")
        userRepository.saveUserSession(user.copy(hasSeenOnboarding = true, currentLevel = level, targetLanguage = language))
    }) {
        // Runs the sign-in and the setting write to completion before any activity starts, so the
        // launcher and Profile read the prepared state.
        runBlocking {
            signedIn()
            // The tooltip was shown before: the profile opens without its balloon.
            app.component.user.userSettingsRepository.set(LessonIntroType.PROFILE_SETTINGS_TOOLTIP_SHOWN, true)
        }
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The launcher chooses where to go by itself. The test waits until it has started an
        // activity and builds the dashboard from exactly that intent.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Selecting the bottom bar's Profile item is how the tab is opened. awaitAt then waits
        // until its fragment has a view.
        dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        awaitAt(R.id.profileFragment)
    }

    /**
     * The 30_000 limit and a message naming the current destination are passed to awaitMain.
     * Requiring screen().view makes sure the fragment has its view, which click and text need.
     */
    private fun awaitAt(destination: Int) = awaitMain(30_000, { "at ${dashboard.navController.currentDestination}" }) {
        dashboard.navController.currentDestination?.id == destination && screen().view != null
    }

    private fun navHost() = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment

    /**
     * The nav host's primary navigation fragment is the current screen. The !! throws if none is
     * set yet.
     */
    private fun screen(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

    /**
     * requireViewById throws when the id is not in the current screen's view, so a click on the
     * wrong screen fails at once.
     */
    private fun click(id: Int) = screen().requireView().requireViewById<android.view.View>(id).performClick()

    private fun text(id: Int) = screen().requireView().requireViewById<TextView>(id).text.toString()

    /**
     * The suppression covers the single-argument getSerializable used below, which newer Android
     * APIs deprecate.
     */
    @Test
    @Suppress("DEPRECATION")
    fun theProfileShowsTheUserAndOpensTheInfoOfAMissingFeatureAndTheChoosers() {
        openProfile()
        val current = runBlocking { userRepository.getCurrentUser() }
        val level = current.currentLevelNameDetails
        // The level row shows displayLevel and displayName separated by a space, for example "1
        // Beginner".
        awaitMain(30_000, { text(R.id.profile_level) }) { text(R.id.profile_level) == "${level.displayLevel} ${level.displayName}" }
        awaitMain(30_000, { text(R.id.profile_language) }) { text(R.id.profile_language) == app.getString(current.targetLanguage!!.nameResId) }
        // The loaded user ends the rows' first loading.
        val profile = (screen() as ProfileFragment).viewModel
        assertTrue(!profile.currentLevel.value.isFirstLoading && !profile.currentLanguage.value.isFirstLoading)
        click(R.id.profile_leaderboard)
        // The leaderboard row leads to an info screen whose text is info_missing_leaderboard.
        awaitAt(R.id.infoFragment6)
        assertEquals(app.getString(R.string.info_missing_leaderboard), text(R.id.info_text))

        dashboard.navController.popBackStack()
        awaitAt(R.id.profileFragment)
        click(R.id.profile_level)
        awaitAt(R.id.levelChooserFragment)
        // Each chooser gets its mode as a Serializable argument under "mode". From the Profile,
        // the level chooser gets ChangeLevel(false) and the language chooser gets
        // TargetLanguageMode.
        assertEquals(LevelChooserMode.ChangeLevel(false), screen().requireArguments().getSerializable("mode"))
        dashboard.navController.popBackStack()
        awaitAt(R.id.profileFragment)
        click(R.id.profile_language)
        awaitAt(R.id.languageChooserFragment)
        assertEquals(LanguageChooserMode.TargetLanguageMode, screen().requireArguments().getSerializable("mode"))
    }

    /** B29: a Profile opened once; Starter is completed and Learn's next button moves the user up: back on the Profile, the level-up shows. */
    @Test
    fun aLevelGainedOnLearnShowsItsLevelUpWhenTheProfileIsOpenedAgain() {
        // Level 0 makes the row read "0 Starter", the level the lessons below complete.
        openProfile(level = 0)
        awaitMain(30_000, { text(R.id.profile_level) }) { text(R.id.profile_level) == "0 Starter" }
        // Recorded before any level change, so every value showOldLevel takes from here on is kept
        // in order.
        val levelUps = (screen() as ProfileFragment).viewModel.showOldLevel.record()
        // Starter's two lessons are finished, as the lesson player saves them.
        runBlocking { for (lesson in 61L..62L) app.component.learn.lessonRepository.saveLessonProgress(lesson, 100) }
        val bar = dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav)
        bar.selectedItemId = R.id.learnFragment
        awaitAt(R.id.learnFragment)
        val learn = screen() as LearnFragment
        // Learn must count both lessons as completed before its next button is shown and enabled.
        // Clicking it raises the saved currentLevel from 0 to 1.
        awaitMain { learn.viewModel.currentLevelInfo.value?.completedLessons == 2 }
        assertTrue(learn.binding.nextButton.isShown && learn.binding.nextButton.isEnabled)
        learn.binding.nextButton.performClick()
        awaitMain { runBlocking { userRepository.getCurrentUser() }.currentLevel == 1 }

        // The level row's texts, in order, on each Profile view from now on (marked where the row has faded out).
        val levelTexts = mutableListOf<String>()
        // Registered on the nav host's child manager before the Profile is selected again, so the
        // new ProfileFragment's view is hooked as soon as it is created. The false flag leaves
        // nested fragments out.
        navHost().childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is ProfileFragment) v.requireViewById<TextView>(R.id.profile_level).let { level ->
                    level.doAfterTextChanged { text ->
                        val seen = "$text" + if (level.alpha < 0.5f) " (faded out)" else ""
                        // Empty texts and repeats of the last entry are skipped, so each shown
                        // state appears once. Texts set while the row's alpha is below 0.5 get the
                        // faded-out tag.
                        if (text!!.isNotEmpty() && seen != levelTexts.lastOrNull()) levelTexts += seen
                    }
                }
            }
        }, false)
        bar.selectedItemId = R.id.profileFragment
        // The old level fades out and the new one in; the header's progress animation then ends on the review page.
        awaitAt(R.id.leaveReviewFragment)
        // "0 Starter" shows first, then "1 Beginner" is set while the row is faded out. It fades
        // in without a new text, so no plain "1 Beginner" entry follows.
        assertEquals(listOf("0 Starter", "1 Beginner (faded out)"), levelTexts)
        // showOldLevel goes false, then true for the level-up, then false again.
        assertEquals(listOf(false, true, false), levelUps)

        // Back on the Profile with no level gained since: only the level, no fade and no review page.
        levelTexts.clear()
        dashboard.navController.popBackStack()
        awaitAt(R.id.profileFragment)
        // There is nothing to await for something that must not happen, so idleMain is called 200
        // times to let any late level-up show.
        repeat(200) { idleMain() }
        // The new Profile view sets the level text once, and levelUps stays as it was, so no
        // second level-up fires.
        assertEquals(listOf("1 Beginner"), levelTexts)
        assertEquals(listOf(false, true, false), levelUps)
        assertEquals(R.id.profileFragment, dashboard.navController.currentDestination?.id)
    }

    @Test
    fun aKidsUsersStoreTapAsksFirstThenOpensTheStore() {
        // A kids user gets the language from resolveTargetLanguage with its fixed arguments
        // instead of their own target language.
        openProfile(kids = true)
        click(R.id.profile_store)
        // The store tap first shows a dialog. Only its positive button starts an activity, whose
        // data ends with details?id= and the app's package name.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertTrue(shadowOf(dashboard).nextStartedActivity.data.toString().endsWith("details?id=" + dashboard.packageName))
    }

    @Test
    fun theConsentScreenStartsFromTheUsersConsentsAndWhatItSavesIsWhatTheSettingsShow() {
        // Marketing was accepted at sign-up.
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, true, true).first() }
        openProfile()
        click(R.id.profile_settings)
        awaitAt(R.id.settingsFragment)
        val (on, off) = app.getString(R.string.settings_on) to app.getString(R.string.settings_off)
        // settings_consent_flags is formatted with three on or off words. Before the change, the
        // third one is off.
        awaitMain(30_000, { text(R.id.settings_consent_flags) }) { text(R.id.settings_consent_flags) == app.getString(R.string.settings_consent_flags, on, on, off) }
        click(R.id.settings_consents)
        awaitAt(R.id.consentModeSettingsFragment)
        val switch = { id: Int -> screen().requireView().requireViewById<CompoundButton>(id) }
        // The consent screen starts from the stored consents: marketing on, analytical off.
        awaitMain { switch(R.id.consent_marketing).isChecked && !switch(R.id.consent_analytical).isChecked }
        assertTrue(switch(R.id.consent_analytical).isShown && switch(R.id.consent_analytical).isEnabled)
        switch(R.id.consent_analytical).performClick()
        click(R.id.consent_save)
        awaitAt(R.id.settingsFragment)
        // After saving, all three words read on and the refetched user has analytical consent
        // accepted. Reopening the screen shows both switches checked.
        awaitMain(30_000, { text(R.id.settings_consent_flags) }) { text(R.id.settings_consent_flags) == app.getString(R.string.settings_consent_flags, on, on, on) }
        assertTrue(runBlocking { userRepository.fetchCurrentUser().first() }.isAnalyticalConsentAccepted)

        click(R.id.settings_consents)
        awaitAt(R.id.consentModeSettingsFragment)
        awaitMain { switch(R.id.consent_marketing).isChecked && switch(R.id.consent_analytical).isChecked }
    }

    @Test
    fun theProfileShowsTheStreakAndTheLevelNameTheBackendKeeps() {
        val user = signIn()
        runBlocking {
            // A separate StreakApi with its own client, whose date lambda returns today, records
            // one learning day. The level is then set to 1 through the user repository before the
            // Profile opens.
            StreakApi(ApiClient(backend.url(), { null })) { LocalDate.now() }.recordLearningDay(user.id.toString())
            userRepository.updateLevel(1).first()
        }
        openProfile()
        // One recorded day shows as "1 day", and level 1 as "1 Beginner".
        awaitMain(30_000, { text(R.id.profile_streak) }) { text(R.id.profile_streak) == "1 day" }
        awaitMain(30_000, { text(R.id.profile_level) }) { text(R.id.profile_level) == "1 Beginner" }
    }

    /** B29, A60: a public-administration member on its course's Intermediate module: the level row, with its icon. */
    @Test
    fun aPublicAdministrationMembersProfileShowsItsModuleWithItsIcon() {
        // This lambda replaces the whole default sign-in. It logs in through the
        // public-administration path and sets the course and level 4 with the HU source language.
        // It then marks onboarding finished and refetches the user.
        openProfile {
            userRepository.loginWithPublicAdministration("pa-auth-1").first()
            // The !! fails the test if resolveTargetLanguage returns no course for that code and
            // level.
            val course = resolveTargetLanguage(true, false, false, CourseRes.EN_PA.code, 4)!!
            userRepository.changeLanguagesWithLevel(course, SourceLanguage(LanguageRes.HU), 4).first()
            userRepository.markOnboardingFinished()
            userRepository.fetchCurrentUser().first()
            // Its consent was asked at its sign-in.
            app.component.user.userSettingsRepository.set(LessonIntroType.CONSENT_MODE_REQUEST_SHOWN, true)
        }
        awaitMain(30_000, { text(R.id.profile_level) }) { text(R.id.profile_level) == "4 Intermediate" }
        val level = screen().requireView().requireViewById<TextView>(R.id.profile_level)
        // The level icon is the row's start compound drawable, made from ic_level_4 for level 4.
        assertEquals(R.drawable.ic_level_4, shadowOf(level.compoundDrawablesRelative[0]).createdFromResId)
    }

    @Test
    fun proDetailsOpenFromTheSettingsAndRestoreFindsNothingForAFreeUser() {
        openProfile()
        click(R.id.profile_settings)
        awaitAt(R.id.settingsFragment)
        click(R.id.settings_pro_details)
        awaitAt(R.id.proDetailsFragment)
        // A free user's status reads pro_details_free, and the restore button must be shown before
        // it is clicked.
        awaitMain { text(R.id.pro_details_status) == app.getString(R.string.pro_details_free) }
        awaitMain { screen().requireView().requireViewById<android.view.View>(R.id.pro_details_restore).isShown }
        click(R.id.pro_details_restore)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Restore finds nothing and says so in a dialog. The dialog is dismissed before close
        // returns to the settings.
        assertEquals("No purchase to restore", ShadowDialog.getLatestDialog().messageText())
        ShadowDialog.getLatestDialog().dismiss()
        click(R.id.pro_details_close)
        awaitAt(R.id.settingsFragment)
    }

    @Test
    fun aReviewLeftFromTheProfileIsSentAndTheProfileComesBack() {
        // Setting this flag before the Profile opens makes it show the leave-review row.
        runBlocking { app.component.user.userSettingsRepository.set(LessonIntroType.SHOW_REX_NEW_APP_REVIEW, true) }
        openProfile()
        awaitMain { screen().requireView().requireViewById<android.view.View>(R.id.profile_leave_review).isShown }
        click(R.id.profile_leave_review)
        awaitAt(R.id.leaveReviewFragment)
        screen().requireView().requireViewById<EditText>(R.id.review_description).setText("Great")
        click(R.id.review_like)
        // Send is awaited as enabled once the text is entered and like is chosen.
        awaitMain { screen().requireView().requireViewById<android.view.View>(R.id.review_send).isEnabled }
        click(R.id.review_send)
        awaitAt(R.id.profileFragment)
        val userId = runBlocking { userRepository.getCurrentUser() }.id.toString()
        // The review must be the last tracked event, with LIKE, the typed text and the user id.
        // The cast needs the component's analytics to be a LogAnalytics.
        assertEquals(BasicReviewEvent(ReviewRating.LIKE, "Great", userId), (app.component.user.analytics as LogAnalytics).tracked.last())
    }

    @Test
    fun theStreakCalendarShowsTheDayOfAFinishedLesson() {
        openProfile()
        val userId = runBlocking { userRepository.getCurrentUser() }.id.toString()
        // The day is recorded after the Profile has opened, through the component's own streakApi.
        runBlocking { app.component.profile.streakApi.recordLearningDay(userId) }
        click(R.id.profile_streak)
        awaitAt(R.id.streakCalendarFragment)
        awaitMain { text(R.id.streak_calendar_length) == "1 day" }
        val weeks = screen().requireView().requireViewById<androidx.recyclerview.widget.RecyclerView>(R.id.streak_recycler_view)
        awaitMain { weeks.childCount > 0 }
        // Each recycler child is a week row whose children are day TextViews. Their texts are
        // flattened into one list.
        val days = (0 until weeks.childCount).flatMap { week ->
            val row = weeks.getChildAt(week) as android.view.ViewGroup
            (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        }
        // A learned day is shown as its day of the month followed by an asterisk, for example
        // "14*" on the 14th.
        assertTrue(days.toString(), "${java.time.LocalDate.now().dayOfMonth}*" in days)
        click(R.id.streak_calendar_close)
        awaitAt(R.id.profileFragment)
    }
}
