package exercise

import android.view.View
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import modules.NetworkModule
import modules.StorageModule
import navigation.lessonIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import singlechoice.SingleChoiceFragment

/** The exercise screens inside the lesson player, as a lesson from the dashboard opens them. */
@RunWith(RobolectricTestRunner::class)
class ExerciseInLessonTest {
    private val backend = StubBackend.start(0)
    private val app = RuntimeEnvironment.getApplication() as BelririaApplication

    @Before
    fun setUp() {
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
    }

    @After
    fun tearDown() = backend.stop()

    /** The exercise screen's current exercise fragment, once it is a [T] with its [count] cells. */
    private inline fun <reified T : Fragment> shown(activity: LessonActivity, count: Int, listId: Int): T {
        awaitMain {
            val fragment = current(activity)
            fragment is T && fragment.view?.findViewById<RecyclerView>(listId)?.adapter?.itemCount == count
        }
        return current(activity) as T
    }

    /** The exercise screen's current exercise fragment, if the player shows its exercise screen. */
    fun current(activity: LessonActivity) = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
        .filterIsInstance<LessonExerciseFragment>().singleOrNull()?.childFragmentManager?.findFragmentById(R.id.lesson_exercise_container)

    private fun tapAndCheck(fragment: Fragment, listId: Int, vararg positions: Int): String {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)!!
        positions.forEach { position ->
            list.scrollToPosition(position)
            awaitMain { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        val check = fragment.requireView().findViewById<View>(R.id.exercise_check_button)!!
        awaitMain { check.isEnabled }
        check.performClick()
        val verdict = fragment.requireView().findViewById<TextView>(R.id.exercise_evaluation)!!
        awaitMain { verdict.visibility == View.VISIBLE }
        return verdict.text.toString()
    }

    @Test
    fun aLessonsExercisesTakeAnswersInThePlayerAndTheirVerdictsMarkTheLesson() {
        val activity = Robolectric.buildActivity(LessonActivity::class.java, lessonIntent(app, LessonArguments(2, LessonType.GRAMMAR)))
            .setup().get()
        awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
        activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
        val player = activity.viewModel

        // Single choice: "I is a student", "They are happy".
        val choice = shown<SingleChoiceFragment>(activity, 2, R.id.exercise_items)
        chooseAnswers(choice, 1, 0)
        assertEquals(app.getString(R.string.exercise_evaluation_incorrect), tapAndCheck(choice, R.id.exercise_items))
        awaitMain { player.observeExercises().value?.first { it.id == 21L }?.correct == false }

        Thread.sleep(600)
        player.onNextClicked()
        // The letters l and p make "apple", p first.
        val word = shown<ZalroVoFragment>(activity, 2, R.id.exercise_options)
        assertEquals(app.getString(R.string.exercise_evaluation_correct), tapAndCheck(word, R.id.exercise_options, 1, 0))
        awaitMain { player.observeExercises().value?.first { it.id == 22L }?.correct == true }

        Thread.sleep(600)
        player.onNextClicked()
        // The reading question (a multiple choice exercise, its only question) opens on the same screen, as a plain row.
        val reading = shown<SingleChoiceFragment>(activity, 1, R.id.exercise_items)
        awaitMain { reading.requireView().findViewById<RecyclerView>(R.id.exercise_options)?.adapter?.itemCount == 3 }
    }

    @Test
    fun theCardFillTheGapExerciseOpensFirstInItsLessonAndTakesTheTappedCards() {
        fun answer(vararg positions: Int): Pair<String, String> {
            val intent = lessonIntent(app, LessonArguments(5, LessonType.GRAMMAR))
            val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
            awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
            activity.requireViewById<View>(R.id.lesson_intro_start).performClick()
            // The cards My, I and You for "___ name is Anna. ___ am a student."
            val cards = shown<FillTheGapFragment>(activity, 3, R.id.exercise_options)
            val verdict = tapAndCheck(cards, R.id.exercise_options, *positions)
            return verdict to cards.requireView().findViewById<TextView>(R.id.exercise_title)!!.text.toString()
        }
        assertEquals(app.getString(R.string.exercise_evaluation_correct) to "My name is Anna. I am a student.", answer(0, 1))
        assertEquals(app.getString(R.string.exercise_evaluation_incorrect), answer(2, 1).first)
    }
}
