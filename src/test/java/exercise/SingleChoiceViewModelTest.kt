/*
 * Tests the single-choice view model on the backend's exercises 21 and 23. The first has two
 * questions, each with two answers laid out in two columns, and the other has one question in one
 * column. The view model is made once per test, and answer loads exercise 21, picks one answer per
 * question, evaluates, and waits for the marked states that states reads out.
 */
package exercise

import app.elviren.AnswerState
import auth.state.ExerciseResult
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import singlechoice.SingleChoiceViewModelImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class SingleChoiceViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = SingleChoiceViewModelImpl(
        LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main,
        support.playerViewModel(), support.appSettingsRepository, support.vibrator,
    )

    @After
    fun tearDown() = support.close()

    /**
     * For each question in order, gives the states of its answers in order.
     */
    private fun states() = viewModel.questionItems.value.map { question -> question.answers.map { it.state } }

    private fun answer(vararg answers: Pair<Long, Long>) {
        support.collect(viewModel.questionItems, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(2, 21)
        support.awaitUntil("questions") { viewModel.questionItems.value.size == 2 }
        assertEquals(listOf(2, 2), viewModel.questionItems.value.map { it.answerColumns })
        // Each pair is a question id and the id of the answer picked for it.
        answers.forEach { (question, answer) -> viewModel.onAnswerSelectedForQuestion(question, answer) }
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 21L }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        // Once evaluated, no answer is left merely selected.
        support.awaitUntil("answer states") { states().flatten().none { it == AnswerState.SELECTED } }
    }

    @Test
    fun rightAnswersAreCorrect() {
        answer(71L to 701L, 72L to 703L)
        assertEquals(listOf(listOf(AnswerState.CORRECT, AnswerState.PLACED), listOf(AnswerState.CORRECT, AnswerState.PLACED)), states())
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }

    @Test
    fun aWrongAnswerIsIncorrectForItsQuestionAndTheAnswersStayLocked() {
        answer(71L to 702L, 72L to 703L)
        // The wrong pick 702 is marked incorrect, and the right answer 701 is left placed rather
        // than marked correct.
        assertEquals(listOf(listOf(AnswerState.PLACED, AnswerState.INCORRECT), listOf(AnswerState.CORRECT, AnswerState.PLACED)), states())
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
        // Picking again after the evaluation is ignored, and one idle of the main looper lets the
        // pick run before the check.
        viewModel.onAnswerSelectedForQuestion(71, 701)
        support.awaitUntil { true }
        assertEquals(AnswerState.INCORRECT, states()[0][1])
    }

    @Test
    fun multipleChoiceReadingShowsItsAnswersInOneColumn() {
        support.collect(viewModel.questionItems)
        viewModel.loadExercise(2, 23)
        support.awaitUntil("questions") { viewModel.questionItems.value.size == 1 }
        assertEquals(1, viewModel.questionItems.value[0].answerColumns)
    }
}
