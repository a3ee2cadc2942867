/*
 * Plays lessons end to end in LessonActivity under Robolectric, against a StubBackend that each
 * test instance starts and tearDown stops; setUp points the app's API base URL at it and signs in
 * as a trial user. A lesson is opened either as a user would open it, from the launcher through
 * the dashboard's Learn tab, or straight from lessonIntent. The helpers then wait on the main
 * looper for the exercise fragment nested in LessonExerciseFragment, tap its cells, press check,
 * read the verdict and press the HUD's continue button. Tests follow lessons to the result summary
 * and check what the player, Learn, the Profile, the Favourite list, the recogniser shadow,
 * analytics and the error dialog show.
 */
package exercise

import android.content.DialogInterface
import analytics.AnalyticsEvent
import analytics.LogAnalytics
import android.os.Looper
import app.lesson.coroutines.LessonSharedViewModelImpl
import briviria.BriviRiaFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.feature.dashboard.learning.exercise.ralrivan.MatchThePairsFragment
import java.time.Duration
import org.robolectric.shadows.ShadowToast
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.network.ApiClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import org.robolectric.android.controller.ActivityController
import streak.StreakApi
import usersettings.LessonIntroType
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import androidx.core.os.bundleOf
import app.speech.ExerciseState
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import pronunciation.PronunciationFragment
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.user.resolveTargetLanguage
import learn.LearnUiState
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.exercise.LessonExerciseFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.learning.exercise.word_puzzle.ZalroVoFragment
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.FillTheGapFragment
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import modules.NetworkModule
import modules.StorageModule
import navigation.lessonIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import singlechoice.SingleChoiceFragment

/** The exercise screens inside the lesson player, as a lesson from the dashboard opens them; a played lesson's result on Learn and the Profile (B35, B29). */
@RunWith(RobolectricTestRunner::class)
class ExerciseInLessonTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own backend and sample data;
     * the error dialog test edits that data.
     */
    private val backend = StubBackend.start(0)
    private val app = RuntimeEnvironment.getApplication() as BelririaApplication

    @Before
    fun setUp() {
        // The URL is committed before the login below, so the login's requests reach this backend.
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        // Blocks for the login's first emission, so every test starts signed in.
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
    }

    @After
    fun tearDown() = backend.stop()

    /** The exercise screen's current exercise fragment, once it is a [T] with its [count] cells. */
    private inline fun <reified T : Fragment> shown(activity: LessonActivity, count: Int, listId: Int): T {
        // The count matters as well as the type. The reading question waits for 1 item, which the
        // earlier single choice screen, also a SingleChoiceFragment but with 2 items, never
        // matches.
        awaitMain {
            val fragment = current(activity)
            fragment is T && fragment.view?.findViewById<RecyclerView>(listId)?.adapter?.itemCount == count
        }
        // current is read again after the wait. It goes from the activity's primary navigation
        // fragment through the only LessonExerciseFragment to the child in
        // lesson_exercise_container, and it gives null while the player shows any other screen.
        return current(activity) as T
    }

    /** The exercise screen's current exercise fragment, if the player shows its exercise screen. */
    fun current(activity: LessonActivity) = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
        .filterIsInstance<LessonExerciseFragment>().singleOrNull()?.childFragmentManager?.findFragmentById(R.id.lesson_exercise_container)

    private fun tapAndCheck(fragment: Fragment, listId: Int, vararg positions: Int): String {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)!!
        // Each position is scrolled to and clicked only once its view holder is bound, because
        // off-screen positions have none.
        positions.forEach { position ->
            list.scrollToPosition(position)
            awaitMain { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        val check = fragment.requireView().findViewById<View>(R.id.exercise_check_button)!!
        // The check button is waited on until it is enabled, which needs the taps above to have
        // completed the answer.
        awaitMain { check.isEnabled }
        check.performClick()
        val verdict = fragment.requireView().findViewById<TextView>(R.id.exercise_evaluation)!!
        awaitMain { verdict.visibility == View.VISIBLE }
        // The verdict is returned as text so that tests can compare it with the correct and
        // incorrect strings.
        return verdict.text.toString()
    }

    /**
     * Set by openFromLearnTab; learn() and the first test's return to the dashboard need that
     * helper to have run.
     */
    private lateinit var dashboard: ActivityController<DashboardActivity>
    /**
     * Works only while the Learn tab is the nav host's primary fragment; on any other tab the cast
     * throws.
     */
    private fun learn() = (dashboard.get().supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as LearnFragment

    /** Signs the user into level 1, follows the launcher to the dashboard and taps lesson [lessonId] on its Learn tab: the player it opens. */
    private fun openFromLearnTab(lessonId: Long): LessonActivity {
        runBlocking {
            val english = resolveTargetLanguage(false, false, false, CourseRes.EN.code, 0)!!
            // Uses the course resolved from CourseRes.EN, with LanguageRes.DE as source, at level
            // 1, and marks onboarding as seen. The launcher then starts the activity whose intent
            // the dashboard is built from.
            app.component.user.userRepository.changeLanguagesWithLevel(english, SourceLanguage(LanguageRes.DE), 1).first()
            app.component.user.userRepository.run { saveUserSession(getCurrentUser().copy(hasSeenOnboarding = true, currentLevel = 1)) }
        }
        val launcher = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Robolectric records started activities but does not launch them, so each next screen is
        // built by hand from the intent its predecessor started.
        awaitMain { shadowOf(launcher).peekNextStartedActivity() != null }
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        // The lesson row exists only after the Learn view model has loaded the level's content.
        // Its index among those items is used as the list's adapter position.
        awaitMain { learn().viewModel.levelContentItems.value.any { it is LearnUiState.LessonItem && it.id == lessonId } }
        val position = learn().viewModel.levelContentItems.value.indexOfFirst { it is LearnUiState.LessonItem && it.id == lessonId }
        val list = learn().binding.learnList
        list.scrollToPosition(position)
        awaitMain { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Tapping the row starts the player, so the dashboard's lifecycle is moved to paused by
        // hand below.
        awaitMain { shadowOf(dashboard.get()).peekNextStartedActivity() != null }
        // The player covers the dashboard.
        dashboard.pause()
        // Returns the player built from the intent that tap started, already set up through its
        // lifecycle.
        return Robolectric.buildActivity(LessonActivity::class.java, shadowOf(dashboard.get()).nextStartedActivity).setup().get()
    }

    /** The HUD's footer text once the answer is checked, then its button, shown and labelled, goes on. */
    private fun goOn(activity: LessonActivity): String {
        val button = activity.requireViewById<View>(R.id.lesson_exercise_continue)
        // The continue button appears, enabled and clickable, only after the answer is checked.
        awaitMain { button.isShown && button.isEnabled && button.isClickable }
        // Its only TextView child must carry the lesson_continue label.
        assertEquals(app.getString(R.string.lesson_continue), (button as ViewGroup).children.filterIsInstance<TextView>().single().text.toString())
        val footer = activity.requireViewById<TextView>(R.id.lesson_exercise_footer_text)
        awaitMain { footer.isShown }
        button.performClick()
        // The returned footer text is what the first test matches against the success and failure
        // message arrays.
        return footer.text.toString()
    }

    @Test
    fun aLessonFromTheLearnTabIsPlayedThroughItsExercisesToItsSummaryWhoseResultLearnAndTheProfileShow() {
        // The user learned on the two days before.
        runBlocking {
            val userId = app.component.user.userRepository.getCurrentUser().id.toString()
            // Records a learning day for each of the two days before today; StreakApi's clock
            // lambda returns today minus that day. With today's lesson, the Profile at the end
            // expects a streak of 3.
            for (day in 2L downTo 1L) StreakApi(ApiClient(backend.url(), { null })) { LocalDate.now().minusDays(day) }.recordLearningDay(userId)
        }
        // Lesson 2 holds the single choice, word and reading exercises played below.
        val activity = openFromLearnTab(2)
        awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
        activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
        val player = activity.viewModel

        // Single choice: "I is a student", "They are happy".
        val choice = shown<SingleChoiceFragment>(activity, 2, R.id.exercise_items)
        // Answers 1 and 0 for the two questions; the wrong first answer makes the whole exercise
        // incorrect.
        chooseAnswers(choice, 1, 0)
        assertEquals(app.getString(R.string.exercise_evaluation_incorrect), tapAndCheck(choice, R.id.exercise_items))
        // Beyond the shown verdict, the player's own exercise list records exercise 21 as not
        // correct.
        awaitMain { player.observeExercises().value?.first { it.id == 21L }?.correct == false }
        // Only membership in the failure messages array is checked, not which message was shown.
        assertTrue(goOn(activity) in app.resources.getStringArray(R.array.failure_messages))

        // The letters l and p make "apple", p first.
        val word = shown<ZalroVoFragment>(activity, 2, R.id.exercise_options)
        assertEquals(app.getString(R.string.exercise_evaluation_correct), tapAndCheck(word, R.id.exercise_options, 1, 0))
        assertTrue(goOn(activity) in app.resources.getStringArray(R.array.success_messages))

        // The reading question (a multiple choice exercise, its only question) opens on the same screen, as a plain row.
        val reading = shown<SingleChoiceFragment>(activity, 1, R.id.exercise_items)
        // The single row holds its own options list, whose 3 options must load before an answer is
        // chosen.
        awaitMain { reading.requireView().findViewById<RecyclerView>(R.id.exercise_options)?.adapter?.itemCount == 3 }
        chooseAnswers(reading, 0)
        assertEquals(app.getString(R.string.exercise_evaluation_correct), tapAndCheck(reading, R.id.exercise_items))
        // The last exercise goes on to the lesson's result summary.
        goOn(activity)
        // Two of the three exercises were right: 2 / 3 of 100 is 66.67, which the summary shows as
        // 66.
        awaitMain { activity.findViewById<TextView>(R.id.summary_result)?.text?.toString() == "66 of 100 answers correct" }
        // The summary is a destination in lesson_content_container's navigation graph, not a new
        // activity.
        assertEquals(R.id.lessonResultSummaryFragment, activity.findNavController(R.id.lesson_content_container).currentDestination?.id)

        // Finish, then the progress summary's close end the lesson, and the dashboard shows again.
        awaitMain { activity.findViewById<View>(R.id.summary_primary_button)?.isEnabled == true }
        // Finish is pressed once enabled; the progress summary it leads to then needs its own
        // dismiss before the activity finishes.
        activity.requireViewById<View>(R.id.summary_primary_button).performClick()
        awaitMain { activity.findViewById<View>(R.id.user_progress_dismiss)?.isShown == true }
        activity.requireViewById<View>(R.id.user_progress_dismiss).performClick()
        awaitMain { activity.isFinishing }
        // The dashboard's lifecycle is driven by hand, so it is resumed once the player has
        // finished.
        dashboard.resume()
        // Learn's row shows the lesson's progress, the Profile the streak the backend counts (today's lesson the third day).
        val list = learn().binding.learnList
        // Learn's rows are read as TextViews; the summary's 66 must now appear as 66% in the
        // lesson's row.
        awaitMain { (0 until list.childCount).any { (list.getChildAt(it) as TextView).text.toString() == "The verb to be (66%)" } }
        // The profile settings tooltip is marked as already shown before the Profile tab is
        // opened.
        runBlocking { app.component.user.userSettingsRepository.set(LessonIntroType.PROFILE_SETTINGS_TOOLTIP_SHOWN, true) }
        dashboard.get().requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav).selectedItemId = R.id.profileFragment
        // The two recorded days plus today's lesson make the streak 3.
        awaitMain { dashboard.get().findViewById<TextView>(R.id.profile_streak)?.text?.toString() == app.getString(R.string.days, 3) }
    }

    /** A48: an expression lesson shows its expressions' flash cards first, each playing its expression; their stars reach the player and the Favourite list. */
    @Test
    fun anExpressionLessonFromTheLearnTabShowsItsFlashCardsThenItsExercisesToItsSummary() {
        // Lesson 1 shows flash cards of its expressions before its exercises.
        val activity = openFromLearnTab(1)
        awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
        activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
        // Cast to the implementation so that the test can reach audioPlayer().
        val player = activity.viewModel as LessonSharedViewModelImpl
        val cards = mutableListOf<String>()
        // For each card, the wait inside holds until the audio player's state carries that card's
        // audio, so every card is checked against its own expression.
        activity.turnFlashCards { expression, card ->
            awaitMain { player.audioPlayer().state.value.audio == expression.audio }
            cards += expression.expression
            // The user likes the first card, Good morning.
            if (cards.size == 1) {
                // Only the first card is liked, and only while it is the card on screen.
                val like = card.requireViewById<View>(R.id.flash_card_favourite)
                assertTrue(like.isShown && like.isEnabled)
                like.performClick()
            }
        }
        assertEquals(listOf("Good morning", "See you later"), cards)
        // The like reaches the player's favourite state, not only the card's view.
        awaitMain { player.observeIsFavourite().value }

        // Three items, and the first is the right one.
        assertEquals(app.getString(R.string.exercise_evaluation_correct), tapAndCheck(shown<BriviRiaFragment>(activity, 3, R.id.exercise_items), R.id.exercise_items, 0))
        goOn(activity)
        // Tapping options 0, 1 and 2 in turn matches every pair rightly.
        assertEquals(app.getString(R.string.exercise_evaluation_correct), tapAndCheck(shown<MatchThePairsFragment>(activity, 3, R.id.exercise_options), R.id.exercise_options, 0, 1, 2))
        goOn(activity)
        // The memory game: the sun and the moon each with its picture.
        val memory = shown<SollaRoFragment>(activity, 4, R.id.exercise_items).requireView().findViewById<RecyclerView>(R.id.exercise_items)!!
        // Positions 0 and 2 form one pair and 1 and 3 the other. After each tap, 400 ms of looper
        // time lets the screen's delayed work run before the next tap.
        listOf(0, 2, 1, 3).forEach { position ->
            awaitMain { memory.findViewHolderForAdapterPosition(position) != null }
            memory.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        goOn(activity)
        // All three exercises right gives 100 of 100.
        awaitMain { activity.findViewById<TextView>(R.id.summary_result)?.text?.toString() == "100 of 100 answers correct" }
        // The first page of the Favourite list then holds only the liked expression.
        val favourites = runBlocking { app.component.learn.expressionRepository.getExpressions(ExpressionListType.Favourite, 0).first() }
        assertEquals(listOf("Good morning"), favourites.expressions.map { it.expression })
    }

    @Test
    fun theCardFillTheGapExerciseOpensFirstInItsLessonAndTakesTheTappedCards() {
        // Each call opens lesson 5 afresh from lessonIntent, so the second try starts with no
        // cards placed.
        fun answer(vararg positions: Int): Pair<String, String> {
            val intent = lessonIntent(app, LessonArguments(5, LessonType.GRAMMAR))
            val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
            awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
            activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
            // The cards My, I and You for "___ name is Anna. ___ am a student."
            val cards = shown<FillTheGapFragment>(activity, 3, R.id.exercise_options)
            val verdict = tapAndCheck(cards, R.id.exercise_options, *positions)
            // Also returns the title, which then shows the sentence with the tapped cards in its
            // gaps.
            return verdict to cards.requireView().findViewById<TextView>(R.id.exercise_title)!!.text.toString()
        }
        assertEquals(app.getString(R.string.exercise_evaluation_correct) to "My name is Anna. I am a student.", answer(0, 1))
        // You, then I: the first gap is wrong, so the answer is incorrect.
        assertEquals(app.getString(R.string.exercise_evaluation_incorrect), answer(2, 1).first)
    }

    /** Lesson 15, pronunciation only, started from its intro. */
    private fun openPronunciationLesson(): LessonActivity {
        // Opened straight from lessonIntent, without going through the dashboard.
        val intent = lessonIntent(app, LessonArguments(15, LessonType.PRONUNCIATION))
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
        activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
        return activity
    }

    /** The pronunciation screen once it shows [expression], and its record button. */
    private fun saying(activity: LessonActivity, expression: String): Pair<PronunciationFragment, View> {
        // The screen is found by its title, so the same helper waits for each next expression in
        // turn.
        awaitMain { (current(activity) as? PronunciationFragment)?.view?.findViewById<TextView>(R.id.exercise_title)?.text == expression }
        val fragment = current(activity) as PronunciationFragment
        return fragment to fragment.requireView().findViewById<View>(R.id.exercise_record)!!
    }

    /** Holds the shown and enabled record button of the screen while the recogniser listens, then lets go. */
    private fun hold(screen: Pair<PronunciationFragment, View>) {
        val (fragment, record) = screen
        awaitMain { record.isShown && record.isEnabled }
        val down = SystemClock.uptimeMillis()
        // The press lands at (1, 1). The release follows only after the view model reports the
        // recogniser Active, and it is stamped 900 ms after the press.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        awaitMain { fragment.viewModel.speechRecognizerState.value == ExerciseState.Active }
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** B14: what the device's recogniser (Robolectric's) hears is evaluated and shown, and lesson 15 plays through. */
    @Test
    fun aPronunciationLessonEvaluatesWhatTheRecogniserHearsToItsSummary() {
        // A recogniser is added before the lesson opens; the test that leaves it out shows the
        // other path.
        app.addSpeechRecognizer()
        val activity = openPronunciationLesson()
        val right = R.string.exercise_evaluation_correct
        // Each triple holds the shown expression, the words the recogniser hears and the expected
        // verdict. The third words don't match, so two of three are right and the summary reads
        // 66.
        listOf(Triple("Good morning", "good morning", right), Triple("Thank you", "thank you", right),
            Triple("See you soon", "see you later", R.string.exercise_evaluation_incorrect)).forEach { (expression, words, verdict) ->
            hold(saying(activity, expression))
            val fragment = current(activity) as PronunciationFragment
            // Results go to the most recently created recogniser, the one that hold started.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .triggerOnResults(bundleOf(SpeechRecognizer.RESULTS_RECOGNITION to arrayListOf(words)))
            val shown = fragment.requireView().findViewById<TextView>(R.id.exercise_evaluation)!!
            awaitMain { shown.isShown && shown.text.isNotEmpty() }
            assertEquals(app.getString(verdict), shown.text.toString())
            Thread.sleep(600)
            // Moves on through the player's view model rather than through the continue button.
            activity.viewModel.onNextClicked()
        }
        awaitMain { activity.findViewById<TextView>(R.id.summary_result)?.text?.toString() == "66 of 100 answers correct" }
    }

    /**
     * B14: a recogniser whose microphone fails (ERROR_AUDIO) has the screen tell the user to check it; speech it
     * doesn't recognise (ERROR_NO_MATCH) is reported as such.
     */
    @Test
    fun aPronunciationAttemptWhoseMicrophoneFailsShowsTheMicrophoneMessage() {
        app.addSpeechRecognizer()
        val activity = openPronunciationLesson()
        hold(saying(activity, "Good morning"))
        // An audio error is expected to show the speech_not_recognized string as a toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_AUDIO)
        awaitMain { ShadowToast.getTextOfLatestToast() == app.getString(R.string.exercise_message_pronunciation_speech_not_recognized) }

        // The exercise can still be left after the error, on to the next one.
        goOn(activity)
        hold(saying(activity, "Thank you"))
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // The no-match error is checked through the analytics log, which is read under the list's
        // own monitor.
        val sent = (app.component.user.analytics as LogAnalytics).tracked
        awaitMain { synchronized(sent) { sent.filterIsInstance<AnalyticsEvent.Pronunciation>().any { it.speechNotRecognized } } }
    }

    /** B14 where the device has no recogniser: each pronunciation exercise is left (skipped) for the next one. */
    @Test
    fun aPronunciationExerciseWithoutARecogniserGoesOnToTheNext() {
        // No recogniser is added here, so the player leaves each exercise unanswered.
        val activity = openPronunciationLesson()
        awaitMain { activity.viewModel.observeExercises().value?.first { it.id == 151L }?.correct == false }
        // With all three exercises counted wrong, the summary reads 0 of 100.
        awaitMain { activity.findViewById<TextView>(R.id.summary_result)?.text?.toString() == "0 of 100 answers correct" }
        assertEquals(listOf(false, false, false), activity.viewModel.observeExercises().value!!.map { it.correct })
    }

    /** An exercise the backend doesn't have ends in the lesson's error dialog, whose retry loads it once the backend has it. */
    @Test
    fun anExerciseTheBackendDoesntHaveEndsInTheLessonsErrorDialog() {
        app.addSpeechRecognizer()
        // The sample is edited in place, so the backend serves the change to the requests that
        // follow.
        val exercises = backend.sample.getAsJsonArray("exercises")
        val first = exercises.first { it.asJsonObject["id"].asLong == 151L }
        // Without exercise 151, the lesson's first pronunciation exercise fails to load.
        exercises.remove(first)
        val activity = openPronunciationLesson()
        awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("No exercise 151 in lesson 15", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Putting the exercise back before retry is tapped lets the reload succeed.
        exercises.add(first)
        val retry = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(retry.isShown && retry.isEnabled)
        retry.performClick()
        // Reaching Good morning on the pronunciation screen shows that the retry loaded exercise
        // 151.
        saying(activity, "Good morning")
    }
}
