/*
 * Plays the lesson activity under Robolectric: it is built from lessonIntent, and the nav
 * controller of lesson_content_container is followed through intro, flash cards, exercises, exit
 * dialog, result summary, review, progress and streak. setUp signs in a trial user and puts the
 * music stream at full volume before each test. openFirstExercise, shared by most tests, leaves
 * the player on lesson 1's first exercise with BriviRiaFragment in the exercise container. Where
 * clicking through would be long, tests drive the view model directly. Dialogs are read either
 * from ShadowAlertDialog or from the nav host's child fragment manager, depending on how they are
 * shown.
 */
package lessonplayer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import settings.SettingsListItem
import settings.SettingsScreen
import shopclass.messageText
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import app.lesson.coroutines.LessonSharedViewModelImpl
import app.lesson.coroutines.StreakAction
import android.os.Looper
import briviria.BriviRiaFragment
import com.belriria.student.feature.dashboard.learning.lesson.exercise.LessonExerciseFragment
import java.time.Duration
import notification.LessonProgress
import org.robolectric.Shadows.shadowOf
import com.belriria.student.feature.dashboard.learning.flash_card.bottomsheet.FlashCardBottomSheetFragment
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import navigation.lessonIntent
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import exercise.turnFlashCards
import lessonresult.streak.LessonResultStreakFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import user.UserTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import usersettings.LessonIntroType
import android.widget.ProgressBar
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The lesson player, opened by its intent as the dashboard opens it, over the stand-in backend (A44, B21, the progress summary, A66). */
@RunWith(RobolectricTestRunner::class)
class LessonActivityTest : UserTestSupport() {
    @Before
    fun setUp() {
        // Every test starts signed in as a trial user; first waits for the login flow's first
        // emission.
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Every test starts with the music stream at its maximum volume; the menu test expects
        // observeIsAudioOn to be true until silent mode is switched on.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
    }

    /** Opens lesson 1 as the dashboard does and starts it from its intro: after its flash cards, the exercise screen shows its first exercise. */
    private fun openFirstExercise(): LessonActivity {
        val intent = lessonIntent(app, LessonArguments(1, LessonType.EXPRESSION_LEARNER))
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        val nav = activity.findNavController(R.id.lesson_content_container)
        // The intro is the first destination after loading, and its title comes from lesson 1's
        // data.
        awaitMain { nav.currentDestination?.id == R.id.lessonIntroFragment }
        assertEquals("Hello and goodbye", activity.requireViewById<TextView>(R.id.lesson_intro_title).text.toString())

        activity.requireViewById<TextView>(R.id.lesson_intro_start).performClick()
        // turnFlashCards goes through the cards between the intro and the exercises, and the title
        // wait below depends on it.
        activity.turnFlashCards()
        awaitMain { activity.findViewById<TextView>(R.id.lesson_exercise_title)?.text?.toString() == "PICK_ONE_ANSWER" }
        // The exercise destination leaves no previous back stack entry, so a back press cannot
        // return to the intro or the cards.
        assertEquals(R.id.lesson_exercise_destination, nav.currentDestination?.id)
        assertEquals(null, nav.previousBackStackEntry)
        // The exercise screen is the nav host's primary navigation fragment when one is set,
        // otherwise its single child. Its own container must hold BriviRiaFragment before any
        // caller goes on.
        val screen = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
            ?: activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        awaitMain { screen.childFragmentManager.findFragmentById(R.id.lesson_exercise_container) is BriviRiaFragment }
        return activity
    }

    @Test
    fun aLessonOpensPlaysItsExercisesAsksBeforeLeavingAndEndsOnItsSummary() {
        // A user with a course, on level 1: the first lesson of its kind shows the kind's intro once, its button keeps it seen.
        val english = resolveTargetLanguage(false, false, false, CourseRes.EN_SP_BUSINESS.code, 1)!!
        runBlocking {
            // Both changes finish before the player opens, and first waits for the language change
            // flow to emit once.
            app.component.user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.HU), 1).first()
            app.component.user.userRepository.markOnboardingFinished()
        }
        val activity = openFirstExercise()
        // The kind's intro dialog is recognised by its button, which the test clicks once its
        // content has text.
        awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.lesson_intro_button) != null }
        val intro = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue((intro.requireViewById<ViewGroup>(R.id.lesson_intro_content).getChildAt(0) as TextView).text.isNotBlank())
        intro.requireViewById<View>(R.id.lesson_intro_button).performClick()
        val settings = app.component.user.userSettingsRepository
        // The flag is read again on each check until the button's write is seen.
        awaitMain { runBlocking { settings.getBoolean(LessonIntroType.EXPRESSION_LEARNER_INTRO_SHOWN, false).first() } }
        val nav = activity.findNavController(R.id.lesson_content_container)

        // With no entry behind the exercise, back opens lessonExitChoiceDialog. Its negative
        // button must keep the player open on the exercise.
        activity.onBackPressedDispatcher.onBackPressed()
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<DialogFragment>().any { it.dialog?.isShowing == true } }
        assertEquals(R.id.lessonExitChoiceDialog, nav.currentDestination?.id)
        val dialog = navHost.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        awaitMain { nav.currentDestination?.id == R.id.lesson_exercise_destination }
        assertTrue(!activity.isFinishing)

        // The view model is driven directly: exercises 11, 12 and 13 are each marked right before
        // next, so every answer counts as correct.
        val player = activity.viewModel
        player.updateExerciseResult(11, true)
        player.onNextClicked()
        player.updateExerciseResult(12, true)
        player.onNextClicked()
        player.updateExerciseResult(13, true)
        Thread.sleep(600)
        player.onNextClicked()
        awaitMain { nav.currentDestination?.id == R.id.lessonResultSummaryFragment }
        // All three answers are right, so the summary reads 100 of 100.
        awaitMain { activity.findViewById<TextView>(R.id.summary_result)?.text?.toString() == "100 of 100 answers correct" }
        // Three stars ask for a review: the lesson's review page, which closes itself once sent.
        awaitMain { activity.findViewById<View>(R.id.leave_review_button)?.isShown == true }
        // Three stars make the review button show. Liking enables send, and sending returns to the
        // summary.
        activity.requireViewById<View>(R.id.leave_review_button).performClick()
        awaitMain { nav.currentDestination?.id == R.id.leaveReviewFragment }
        awaitMain { activity.findViewById<View>(R.id.review_like) != null }
        activity.requireViewById<View>(R.id.review_like).performClick()
        awaitMain { activity.requireViewById<View>(R.id.review_send).isEnabled }
        activity.requireViewById<View>(R.id.review_send).performClick()
        // The primary button is waited on until enabled, because the summary comes back before it
        // can be clicked.
        awaitMain { nav.currentDestination?.id == R.id.lessonResultSummaryFragment && activity.findViewById<View>(R.id.summary_primary_button)?.isEnabled == true }
        activity.requireViewById<TextView>(R.id.summary_primary_button).performClick()

        // Finish goes on to the user's progress: the level comes after the streak (the lesson completed one of its 20
        // lessons), then its button goes on to the streak.
        awaitMain { nav.currentDestination?.id == R.id.userProgressSummaryFragment }
        // The header first reads the streak and then the level. One lesson done out of 20 is 1 ×
        // 100 / 20 = 5, so it reads Level 1: 5%.
        awaitMain { activity.findViewById<TextView>(R.id.user_progress_header)?.text?.toString() == "1 day in a row" }
        awaitMain { activity.findViewById<TextView>(R.id.user_progress_header)?.text?.toString() == "Level 1: 5%" }
        activity.requireViewById<TextView>(R.id.user_progress_primary_button).performClick()

        // The finished lesson made today a learning day: the streak it earned comes next, counting up to one day.
        awaitMain { (navHost.childFragmentManager.primaryNavigationFragment as? LessonResultStreakFragment)?.view != null }
        // Once the fragment's view exists, its binding can be read directly.
        val streak = navHost.childFragmentManager.primaryNavigationFragment as LessonResultStreakFragment
        // The repetitions label must end counting at 1 day in a row.
        awaitMain { streak.binding.labelRepetitions.text == "1 day in a row" }
        val button = streak.binding.contentButton
        assertEquals("Show more", button.text.toString())
        // The content button takes two clicks: Show more changes its text to Continue, and only
        // the second click goes on.
        button.performClick()
        awaitMain { button.text.toString() == "Continue" }
        button.performClick()
        // The streak intro comes first, once: closing it keeps it seen and ends the lesson.
        awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // messageText reads the dialog's message, which must be the streak_intro string.
        assertEquals(app.getString(R.string.streak_intro), ShadowAlertDialog.getLatestAlertDialog().messageText())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { activity.isFinishing }
        // STREAK_INTRO_SHOWN must now be stored as true, so the intro will not come again.
        assertTrue(runBlocking { settings.getBoolean(LessonIntroType.STREAK_INTRO_SHOWN, false).first() })
        // A free user: the evaluation's offer opens after the streak.
        val offer = shadowOf(activity).nextStartedActivity.getSerializableExtra("startDestination") as ShopActivityStartDestination.Sales
        assertEquals(SalesPosition.SHOP, (offer.salesMode as SalesMode.Preloaded).salesInfo.salesPosition)

        // The lesson's expressions are being learnt, and the Profile's level bar shows the level's progress too.
        val learning = runBlocking { app.component.learn.expressionRepository.getExpressions(ExpressionListType.Active, 0).first() }
        assertEquals(listOf("Good morning", "See you later"), learning.expressions.map { it.expression })
        // A fresh launcher then starts the dashboard, as at app start. On the profile tab, the
        // level bar must show 5, the same share as the level header.
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        dashboard.requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        awaitMain { dashboard.findViewById<ProgressBar>(R.id.user_info_header_view)?.progress == 5 }
    }

    @Test
    fun leavingWithOkClosesThePlayer() {
        val activity = openFirstExercise()
        activity.onBackPressedDispatcher.onBackPressed()
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<DialogFragment>().any { it.dialog?.isShowing == true } }
        // Here the positive button is OK, and it must be shown and enabled before it is clicked.
        val ok = (navHost.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ok.isShown && ok.isEnabled)
        ok.performClick()
        // The wait is capped at 500 ms of wall time, so a player that never finishes fails on the
        // assert below instead of hanging.
        val end = System.currentTimeMillis() + 500
        awaitMain { activity.isFinishing || System.currentTimeMillis() > end }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theExerciseScreensHudShowsItsBannerForThreeSeconds() {
        val activity = openFirstExercise()
        // Exactly one LessonExerciseFragment must be in the nav host, or single throws.
        val screen = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<LessonExerciseFragment>().single()
        // The banner gets a title and a message, and the title must be shown with Well done.
        screen.banner.showNotification(LessonProgress("Well done", "Three in a row"))
        val title = screen.requireView().requireViewById<TextView>(R.id.renva_rio_title)
        awaitMain { title.isShown && title.text.toString() == "Well done" }
        // idleFor moves the main looper's clock four seconds ahead, past the three-second banner,
        // so the hide runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        awaitMain { !title.isShown }
    }

    @Test
    fun anExpressionsMeaningOpensAsAFlashCardSheetWhoseDismissSkipsTheExercise() {
        val activity = openFirstExercise()
        // This expression is sent to the view model's actions as a ShowExpression streak action,
        // and its text must appear on the flash card in the sheet.
        val expression = Expression(501, "an apple", "ein Apfel", Audio("audio/an-apple.mp3"))
        (activity.viewModel as LessonSharedViewModelImpl).actions.send(StreakAction.ShowExpression(expression))
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<FlashCardBottomSheetFragment>().any { it.dialog?.isShowing == true } }
        val sheet = navHost.childFragmentManager.fragments.filterIsInstance<FlashCardBottomSheetFragment>().single()
        val card = sheet.childFragmentManager.findFragmentById(R.id.flashCardContainerFC)!!
        awaitMain { card.view?.findViewById<TextView>(R.id.flash_card_expression)?.text?.toString() == "an apple" }

        // Cancelling the sheet's dialog counts as a dismiss. Exercise 11, the one on screen, is
        // marked not correct, and the player moves on to MATCH_THE_PAIRS.
        sheet.requireDialog().cancel()
        awaitMain { activity.viewModel.observeExercises().value?.first { it.id == 11L }?.correct == false }
        awaitMain { activity.findViewById<TextView>(R.id.lesson_exercise_title)?.text?.toString() == "MATCH_THE_PAIRS" }
    }

    @Test
    fun aLessonThatFailsToLoadStaysOnLoadingAndOffersARetry() {
        // Lesson 999 fails to load. The player stays on loadingFragment under a dialog whose
        // positive button is shown.
        val intent = lessonIntent(app, LessonArguments(999, LessonType.GRAMMAR))
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown)
        assertEquals(R.id.loadingFragment, activity.findNavController(R.id.lesson_content_container).currentDestination?.id)
    }

    @Test
    fun aChatLessonsIntroOpensItsChatInThePlayer() {
        // In a chat lesson, the intro's start opens chatbotFragment with nothing left behind it on
        // the back stack.
        val intent = lessonIntent(app, LessonArguments(3, LessonType.CHAT_BOT))
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        val nav = activity.findNavController(R.id.lesson_content_container)
        awaitMain { nav.currentDestination?.id == R.id.lessonIntroFragment }
        activity.requireViewById<TextView>(R.id.lesson_intro_start).performClick()
        awaitMain { nav.currentDestination?.id == R.id.chatbotFragment }
        assertEquals(null, nav.previousBackStackEntry)
    }

    @Test
    fun theLessonMenuListsTheLessonsEntriesAndItsSilentModeMutesThePlayer() {
        val activity = openFirstExercise()
        Thread.sleep(600)
        activity.requireViewById<View>(R.id.lesson_exercise_menu).performClick()
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        // The menu opens as DrariRiaFragment in the nav host, so the list is read only once its
        // view exists.
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().any { it.view != null } }
        val list = navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().single().requireView()
            .requireViewById<RecyclerView>(R.id.lesson_menu_list)
        // A lesson without a chat: its slow replay, silent mode and details.
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        // The first item is SilentMode, off while audio is on. The switch clicked below is in that
        // first row.
        assertEquals(
            listOf(SettingsListItem.SilentMode(false), SettingsListItem.SlowAudio(true, SettingsScreen.LESSON_MENU), SettingsListItem.LessonDetails),
            (list.adapter as ListAdapter<*, *>).currentList,
        )
        assertTrue(activity.viewModel.observeIsAudioOn().value)

        // Measuring at 1080 wide and laying out gives the list its child rows, so getChildAt(0)
        // has a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Switching silent mode on must turn the player's audio off.
        list.getChildAt(0).requireViewById<CompoundButton>(R.id.drariria_switch).performClick()
        awaitMain { !activity.viewModel.observeIsAudioOn().value }
    }
}
