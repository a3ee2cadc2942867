/*
 * Tests each exercise fragment on its own, added to a bare FragmentActivity with its lesson and
 * exercise ids as arguments, against ExerciseTestSupport's backend. open adds a fragment and waits
 * until its list holds the expected cells, tap scrolls to cells and clicks them, check presses the
 * check button, and verdict reads the verdict text shown. Screens without a list to wait on,
 * namely typed gaps, pronunciation and picture taps, are added by hand and driven through their
 * own views. Most tests answer once right and once wrong, each time in a fresh fragment and
 * activity, and compare the verdict with the correct and incorrect strings.
 */
package exercise

import android.os.Looper
import android.speech.SpeechRecognizer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.elviren.ElviRenFragment
import briviria.BriviRiaFragment
import calrorel.CalroRelFragment
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop.DragAndDropFragment
import com.belriria.student.feature.dashboard.learning.exercise.image_descriptor.WhatIsOnThePictureFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.feature.dashboard.learning.exercise.ralrivan.MatchThePairsFragment
import com.belriria.student.feature.dashboard.learning.exercise.word_puzzle.ZalroVoFragment
import exercise.blanks.BlanksFragment
import app.speech.ExerciseState
import pronunciation.PronunciationFragment
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import singlechoice.SingleChoiceFragment

/**
 * Each exercise screen, as the lesson player opens it (its lesson and exercise ids as args), takes a right
 * and a wrong answer through its views and shows the backend's verdict.
 */
@RunWith(RobolectricTestRunner::class)
class ExerciseScreensTest {
    private val support = ExerciseTestSupport()
    private val application = RuntimeEnvironment.getApplication() as BelririaApplication

    @Before
    fun setUp() {
        // Committed before any fragment is added, so the fragments' loads reach the support
        // backend.
        application.getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, support.backend.url()).commit()
    }

    @After
    fun tearDown() = support.close()

    /**
     * The expected verdicts are the app's own resource strings.
     */
    private val right = application.getString(R.string.exercise_evaluation_correct)
    private val wrong = application.getString(R.string.exercise_evaluation_incorrect)

    /** Runs the main looper, its clock too (frames, throttles), until [condition] holds. */
    private fun awaitUntil(what: String, condition: () -> Boolean) {
        // The deadline is 30 seconds of wall-clock time. Each round runs 20 ms of the main
        // looper's clock so that due delayed work and frames run, then checks the condition, then
        // sleeps 5 ms so work off the main thread can go on.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        // The failure message names what never came true.
        fail("timed out waiting for $what")
    }

    /** Opens [fragment] on exercise [exerciseId] of lesson [lessonId], once its [listId] shows [count] cells. */
    private fun <F : BaseExerciseFragment<*>> open(fragment: F, lessonId: Long, exerciseId: Long, listId: Int, count: Int): F {
        fragment.arguments = bundleOf(BaseExerciseFragment.LESSON_ID to lessonId, BaseExerciseFragment.EXERCISE_ID to exerciseId)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow creates the fragment's view at once, so requireView works from here on.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Waiting for the exact count separates a loaded exercise from an empty or partly filled
        // list.
        awaitUntil("exercise $exerciseId") { list(fragment, listId).adapter?.itemCount == count }
        return fragment
    }

    /**
     * The !! makes a wrong list id fail at the first lookup.
     */
    private fun list(fragment: BaseExerciseFragment<*>, id: Int) = fragment.requireView().findViewById<RecyclerView>(id)!!

    /** Taps the cells at [positions] of the list [listId], each once the list shows it. */
    private fun tap(fragment: BaseExerciseFragment<*>, listId: Int, vararg positions: Int) = positions.forEach { position ->
        lateinit var cell: View
        // The list is scrolled first so that the position gets a view holder; off-screen positions
        // have none.
        list(fragment, listId).scrollToPosition(position)
        awaitUntil("cell $position") {
            // The cell is kept by the same check that found it, so the click goes to the view the
            // wait saw.
            list(fragment, listId).findViewHolderForAdapterPosition(position)?.itemView?.also { cell = it } != null
        }
        cell.performClick()
        // After each click, 400 ms of looper time lets delayed work such as throttles and
        // animations finish before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** Taps the check button once the answer is filled in; returns the verdict the screen then shows. */
    private fun check(fragment: BaseExerciseFragment<*>): String {
        val button = fragment.requireView().findViewById<View>(R.id.exercise_check_button)!!
        // The button becomes enabled and visible only once the answer is filled in.
        awaitUntil("check button") { button.isEnabled && button.visibility == View.VISIBLE }
        button.performClick()
        return verdict(fragment)
    }

    private fun verdict(fragment: BaseExerciseFragment<*>): String {
        val verdict = fragment.requireView().findViewById<TextView>(R.id.exercise_evaluation)!!
        // The text must be non-empty as well as the view visible before it is returned.
        awaitUntil("verdict") { verdict.visibility == View.VISIBLE && verdict.text.isNotEmpty() }
        return verdict.text.toString()
    }

    /**
     * For screens whose cells are in exercise_items; count is the number of cells the exercise
     * loads.
     */
    private fun answers(create: () -> BaseExerciseFragment<*>, lessonId: Long, exerciseId: Long, count: Int, vararg positions: Int): String {
        val fragment = open(create(), lessonId, exerciseId, R.id.exercise_items, count)
        tap(fragment, R.id.exercise_items, *positions)
        return check(fragment)
    }

    @Test
    fun pickOneAnswerVideoQuestionAndChoiceScreens() {
        // Lesson 1, exercise 11 has three items: the first is right and the third is wrong.
        assertEquals(right, answers(::BriviRiaFragment, 1, 11, 3, 0))
        assertEquals(wrong, answers(::BriviRiaFragment, 1, 11, 3, 2))
        // On the video question, the second answer (22 in the view model test) is right and the
        // first is wrong.
        assertEquals(right, answers(::ElviRenFragment, 4, 42, 3, 1))
        assertEquals(wrong, answers(::ElviRenFragment, 4, 42, 3, 0))
        // The cards of the question 71, its answers am and is, and the question 72, its answers are and is.
        fun choose(vararg answers: Int) = open(SingleChoiceFragment(), 2, 21, R.id.exercise_items, 2).let { fragment ->
            chooseAnswers(fragment, *answers)
            // chooseAnswers is given one position per question, then check returns the verdict.
            check(fragment)
        }
        // Both first cards are right; choosing the second card for the first question makes the
        // whole answer wrong.
        assertEquals(right, choose(0, 0))
        assertEquals(wrong, choose(1, 0))
    }

    @Test
    fun pictureScreenTakesTheCaptionOfItsPicture() {
        fun answer(position: Int): String {
            // This screen's answers sit in answers_recycler_view, not in exercise_items.
            val fragment = open(WhatIsOnThePictureFragment(), 5, 51, R.id.answers_recycler_view, 3)
            // The title is read through the fragment's binding rather than by view id.
            assertEquals("What is on the picture?", fragment.getBinding().title.text.toString())
            tap(fragment, R.id.answers_recycler_view, position)
            return check(fragment)
        }
        // The first caption is right and the second is wrong.
        assertEquals(right, answer(0))
        assertEquals(wrong, answer(1))
    }

    @Test
    fun wordScreensTakeLettersAndWordsInOrder() {
        // For the word screens the cells are in exercise_options, and the tap order gives the
        // order of the answer.
        fun options(create: () -> BaseExerciseFragment<*>, lessonId: Long, exerciseId: Long, count: Int, vararg positions: Int): String {
            val fragment = open(create(), lessonId, exerciseId, R.id.exercise_options, count)
            tap(fragment, R.id.exercise_options, *positions)
            return check(fragment)
        }
        // The letters l and p make "apple" with p first.
        assertEquals(right, options(::ZalroVoFragment, 2, 22, 2, 1, 0))
        // The same two letters in the other order are wrong.
        assertEquals(wrong, options(::ZalroVoFragment, 2, 22, 2, 0, 1))
        // The words name, My, is, Anna.
        assertEquals(right, options(::DragAndDropFragment, 4, 43, 4, 1, 0, 2, 3))
        // Taps 1, 0, 2, 3 give My name is Anna; 0, 1, 2, 3 starts with name and is wrong.
        assertEquals(wrong, options(::DragAndDropFragment, 4, 43, 4, 0, 1, 2, 3))
    }

    @Test
    fun matchThePairsScreenShowsItsInstructionsAndTakesNoAnswersOnceEvaluated() {
        fun answer(vararg positions: Int): String {
            // Lesson 1, exercise 12, with three words to match.
            val fragment = open(MatchThePairsFragment(), 1, 12, R.id.exercise_options, 3)
            val title = fragment.requireView().findViewById<TextView>(R.id.exercise_title)!!
            // The instructions are waited on as the title text.
            awaitUntil("instructions") { title.text == "Match each word with its translation." }
            tap(fragment, R.id.exercise_options, *positions)
            // Once the verdict shows, the options list is disabled, so no further answers are
            // taken.
            return check(fragment).also { assertEquals(false, list(fragment, R.id.exercise_options).isEnabled) }
        }
        // dog, cat, bird: each gap takes the answer tapped next.
        assertEquals(right, answer(0, 1, 2))
        // Swapping the first two taps puts two words in the wrong gaps.
        assertEquals(wrong, answer(1, 0, 2))
    }

    @Test
    fun memoryGameTurnsAWrongPairBackAndEvaluatesOnceAllAreFound() {
        val fragment = open(SollaRoFragment(), 1, 13, R.id.exercise_items, 4)
        // Cells 0 and 1 are not a pair, so they are turned back.
        tap(fragment, R.id.exercise_items, 0, 1)
        // Then the pairs 0 and 2 and 1 and 3 are found. There is no check button: the verdict
        // appears once every pair is found.
        tap(fragment, R.id.exercise_items, 0, 2, 1, 3)
        assertEquals(right, verdict(fragment))
        // The found pairs are then listed in exercise_options, one cell per pair, so there are 2.
        awaitUntil("the found pairs") { list(fragment, R.id.exercise_options).adapter!!.itemCount == 2 }
    }

    @Test
    fun fillTheGapScreenTakesATypedWordForEachGap() {
        fun answer(vararg words: String): String {
            // Built by hand rather than through open: the screen has no list to wait on, so the
            // gap text is waited on instead.
            val fragment = BlanksFragment()
            fragment.arguments = bundleOf(BaseExerciseFragment.LESSON_ID to 5L, BaseExerciseFragment.EXERCISE_ID to 53L)
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val text = fragment.requireView().findViewById<TextView>(R.id.exercise_title)!!
            awaitUntil("gap text") { text.text.isNotEmpty() }
            val input = fragment.requireView().findViewById<EditText>(R.id.exercise_input)!!
            words.forEach { word ->
                input.requestFocus()
                input.setText(word)
                fragment.requireView().findViewById<View>(R.id.exercise_submit)!!.performClick()
                // A gap counts as filled once the text shows the submitted word and the input has
                // been cleared for the next one.
                awaitUntil("gap filled with $word") { text.text.contains(word) && input.text.isEmpty() }
            }
            return check(fragment)
        }
        assertEquals(right, answer("I", "He"))
        assertEquals(wrong, answer("You", "He"))
    }

    @Test
    fun pronunciationScreenRecordsWhileTheButtonIsHeldAndEvaluatesTheRecognisedWords() {
        // A recogniser is added before any screen is opened.
        application.addSpeechRecognizer()
        fun say(words: String): String {
            val fragment = PronunciationFragment()
            fragment.arguments = bundleOf(BaseExerciseFragment.LESSON_ID to 15L, BaseExerciseFragment.EXERCISE_ID to 151L)
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val title = fragment.requireView().findViewById<TextView>(R.id.exercise_title)!!
            awaitUntil("expression") { title.text == "Good morning" }
            // The binding shows the exercise's instructions and what the record button does.
            awaitUntil("instructions") {
                // The instructions are searched for by text anywhere in the screen's view tree.
                arrayListOf<View>().also { fragment.requireView().findViewsWithText(it, "Say the expression aloud.", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
            }
            val record = fragment.requireView().findViewById<View>(R.id.exercise_record)!!
            val down = SystemClock.uptimeMillis()
            // The press lands at (1, 1). The release is sent only after the recogniser is Active,
            // and it is stamped 900 ms after the press.
            record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            awaitUntil("recording") { fragment.viewModel.speechRecognizerState.value == ExerciseState.Active }
            record.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 1f, 1f, 0))
            // 100 ms of looper time passes after the release before the results are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The latest recogniser, the one this press started, is given the words as its only
            // result.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .triggerOnResults(bundleOf(SpeechRecognizer.RESULTS_RECOGNITION to arrayListOf(words)))
            // A recorded attempt is evaluated at once: this exercise has no check button.
            return verdict(fragment)
        }
        // good morning matches the title and is right; good evening is wrong.
        assertEquals(right, say("good morning"))
        assertEquals(wrong, say("good evening"))
    }

    @Test
    fun tapOnPictureAnswersEachWordsPlace() {
        fun answer(vararg points: Pair<Float, Float>): String {
            val fragment = CalroRelFragment()
            fragment.arguments = bundleOf(BaseExerciseFragment.LESSON_ID to 4L, BaseExerciseFragment.EXERCISE_ID to 41L)
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val title = fragment.requireView().findViewById<TextView>(R.id.exercise_title)!!
            val picture = fragment.requireView().findViewById<View>(R.id.exercise_picture)!!
            // The picture must be laid out as well, with a width above zero, because the taps
            // below are given as fractions of its size.
            awaitUntil("words") { title.text == "the cup" && picture.width > 0 }
            points.forEach { (x, y) ->
                val time = SystemClock.uptimeMillis()
                // Each point is a single ACTION_UP at x times the width and y times the height: on
                // a 500 px wide picture, 0.2 gives x = 100.
                picture.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x * picture.width, y * picture.height, 0))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            return verdict(fragment)
        }
        // (0.2, 0.8) then (0.8, 0.5) place the words rightly; the same two points in reverse order
        // place them wrongly.
        assertEquals(right, answer(0.2f to 0.8f, 0.8f to 0.5f))
        assertEquals(wrong, answer(0.8f to 0.5f, 0.2f to 0.8f))
    }
}
