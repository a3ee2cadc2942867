/*
 * Tests a single-choice view model that loads exercise 11 with three answers. The evaluate helper
 * picks one answer, waits until the exercise counts as filled and requests evaluation. The tests
 * then check the marked answer states, the vibration patterns and whether later selections are
 * ignored.
 */
package exercise

import app.elviren.AnswerState
import auth.state.ExerciseResult
import briviria.BriviRiaViewModelImpl
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class BriviRiaViewModelTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    /**
     * Builds a new view model per call, so each test starts from an unselected exercise; support
     * is shared and collects its flows.
     */
    private fun evaluate(answerId: Long): BriviRiaViewModelImpl {
        val viewModel = BriviRiaViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, support.vibrator)
        support.collect(viewModel.answers, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(1, 11)
        support.awaitUntil("exercise") { viewModel.answers.value.size == 3 }
        viewModel.onAnswerSelected(answerId)
        // Selecting any answer marks exercise 11 as filled, which evaluation needs.
        support.awaitUntil("selection") { viewModel.exerciseIdIfFilled.value == 11L }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        return viewModel
    }

    @Test
    fun rightAnswerIsEvaluatedCorrect() {
        val viewModel = evaluate(1)
        assertEquals(true, viewModel.evaluation.value!!.data!!.isCorrect)
        support.awaitUntil("answer states") { viewModel.answers.value[0].state == AnswerState.CORRECT }
        // With answer 1 correct and chosen, only it is marked CORRECT and the other two stay
        // DEFAULT_WHITE.
        assertEquals(listOf(AnswerState.CORRECT, AnswerState.DEFAULT_WHITE, AnswerState.DEFAULT_WHITE), viewModel.answers.value.map { it.state })
        // Selecting gives a SELECTION vibration and evaluation adds a CORRECT one, in that order
        // and with nothing else.
        assertEquals(listOf(VibrationPattern.SELECTION, VibrationPattern.CORRECT), support.vibrations)
    }

    @Test
    fun wrongAnswerShowsTheSolutionAndLocksTheSelection() {
        val viewModel = evaluate(3)
        assertEquals(false, viewModel.evaluation.value!!.data!!.isCorrect)
        support.awaitUntil("answer states") { viewModel.answers.value[0].state == AnswerState.CORRECT }
        // Choosing answer 3 marks answer 1 CORRECT as the solution and answer 3 INCORRECT, and
        // leaves answer 2 unmarked.
        assertEquals(listOf(AnswerState.CORRECT, AnswerState.DEFAULT_WHITE, AnswerState.INCORRECT), viewModel.answers.value.map { it.state })
        viewModel.onAnswerSelected(2)
        // The condition is already true; the call serves only the wait it does before returning,
        // so a late change to the selection would show below.
        support.awaitUntil { true }
        // After evaluation the selection stays at 3 even though answer 2 was clicked.
        assertEquals(3L, viewModel.selectedAnswerId.value)
        assertEquals(listOf(VibrationPattern.SELECTION, VibrationPattern.INCORRECT), support.vibrations)
    }
}
