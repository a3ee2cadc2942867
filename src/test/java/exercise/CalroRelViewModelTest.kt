/*
 * Tests a touch-point exercise in which each question is answered by tapping a point on a picture.
 * The answer helper loads exercise 41 and taps one point per question. It waits until each touch
 * is recorded and then jumps on. Once every question has a point, evaluation happens without
 * onEvaluationRequested being called, and the tests check the per-question verdicts, the
 * vibrations and the wrap-around between questions.
 */
package exercise

import auth.state.ExerciseResult
import auth.state.TouchPoint
import calrorel.viewmodel.CalroRelViewModelImpl
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class CalroRelViewModelTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    private fun answer(vararg points: TouchPoint): CalroRelViewModelImpl {
        val viewModel = CalroRelViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, support.vibrator)
        support.collect(viewModel.evaluatedGraphicalOptions, viewModel.activePotentialAnswer, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(4, 41)
        // Question 11 is the first to become active once the exercise loads; question 12 follows
        // it.
        support.awaitUntil("exercise") { viewModel.activePotentialAnswer.value?.id == 11L }
        points.forEach { point ->
            viewModel.onTouch(point)
            // The touch counts as stored once it shows among the selected points, keyed by
            // question id.
            support.awaitUntil("touch") { viewModel.selectedPointsByQuestionId.value.values.contains(point) }
            // Jumping after the last question is what leads to evaluation; in the wrap test it
            // moves from question index 1 back to 0.
            viewModel.jumpToNextExpression()
        }
        return viewModel
    }

    @Test
    fun touchesInsideEachQuestionsAreaAreCorrect() {
        // (0.2, 0.8) lies inside question 11's area and (0.8, 0.5) inside question 12's, so both
        // questions are right.
        val viewModel = answer(TouchPoint(0.2f, 0.8f), TouchPoint(0.8f, 0.5f))
        support.awaitUntil("evaluation") { viewModel.evaluatedGraphicalOptions.value != null }
        assertEquals(true, (viewModel.evaluation.value as ExerciseResult.DraggableTextState).value.isCorrect)
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }

    @Test
    fun aTouchOutsideItsAreaIsIncorrectForThatQuestionOnly() {
        val viewModel = answer(TouchPoint(0.2f, 0.8f), TouchPoint(0.3f, 0.2f))
        support.awaitUntil("evaluation") { viewModel.evaluatedGraphicalOptions.value != null }
        // The second touch (0.3, 0.2) misses question 12's area, so only 12 is wrong while 11
        // stays right.
        assertEquals(listOf(11L to true, 12L to false), viewModel.evaluatedGraphicalOptions.value!!.map { it.id to it.correct })
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
    }

    @Test
    fun aSecondRequestOrALaterTouchDoesNotEvaluateAgain() {
        val viewModel = answer(TouchPoint(0.2f, 0.8f), TouchPoint(0.8f, 0.5f))
        viewModel.jumpToNextExpression()
        support.awaitUntil("evaluation") { viewModel.evaluatedGraphicalOptions.value != null }
        viewModel.onTouch(TouchPoint(0.3f, 0.2f))
        // Waits a fixed 1.5 s so that a second evaluation, if one were triggered by the extra jump
        // or touch, would have time to vibrate.
        val settled = System.currentTimeMillis() + 1_500
        support.awaitUntil { System.currentTimeMillis() > settled }
        val verdicts = support.vibrations.filter { it == VibrationPattern.CORRECT || it == VibrationPattern.INCORRECT }
        // Only one verdict vibration appears, the CORRECT from the first evaluation; the later
        // wrong touch changes nothing.
        assertEquals(listOf(VibrationPattern.CORRECT), verdicts)
    }

    @Test
    fun nextQuestionWrapsToTheFirstWhileOneIsUnanswered() {
        val viewModel = answer(TouchPoint(0.2f, 0.8f))
        support.awaitUntil("second question") { viewModel.activeQuestionIndex.value == 1 }
        viewModel.jumpToNextExpression()
        // From index 1 the jump goes back to index 0 rather than ending the exercise, and no
        // evaluation is made while a question has no touch.
        support.awaitUntil("first question again") { viewModel.activeQuestionIndex.value == 0 }
        assertEquals(null, viewModel.evaluation.value)
    }
}
