/*
 * Tests the match-the-pairs view model on exercise 12 of the backend, which has three gaps.
 * Answers are placed with selectPair in the order given, the first into gap 0 and so on. The last
 * test shows this by removing gap 0 and finding the first option free again.
 */
package exercise

import auth.state.ExerciseResult
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralrivan.MatchThePairsViewModelImpl
import ralrivan.PairState
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class MatchThePairsViewModelTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    /**
     * Places [answerIds] into the gaps and checks that all three options are locked once every gap
     * holds one. It then evaluates and waits until no pair is left in a filled state, so the
     * states asserted afterwards are the evaluated ones.
     */
    private fun pairAndEvaluate(vararg answerIds: Long): MatchThePairsViewModelImpl {
        val viewModel = MatchThePairsViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, support.vibrator)
        support.collect(viewModel.pairs, viewModel.selectableOptions, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(1, 12)
        support.awaitUntil("exercise") { viewModel.pairs.value.size == 3 }
        answerIds.forEach { viewModel.selectPair(it) }
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 12L }
        assertEquals(listOf(true, true, true), viewModel.selectableOptions.value.map { it.locked })
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        support.awaitUntil("pair states") { viewModel.pairs.value.none { it.state == PairState.FILLED || it.state == PairState.SELECTED_AND_FILLED } }
        return viewModel
    }

    @Test
    fun rightPairsAreAllCorrect() {
        // 51, 52 and 53 in this order are the right pairs, so the last vibration is the correct
        // one.
        val viewModel = pairAndEvaluate(51, 52, 53)
        assertEquals(listOf(PairState.CORRECT, PairState.CORRECT, PairState.CORRECT), viewModel.pairs.value.map { it.state })
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }

    @Test
    fun swappedPairsAreIncorrectAndCantBeRemovedAfterTheEvaluation() {
        val viewModel = pairAndEvaluate(52, 51, 53)
        assertEquals(listOf(PairState.INCORRECT, PairState.INCORRECT, PairState.CORRECT), viewModel.pairs.value.map { it.state })
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
        // Removing a pair after the evaluation does nothing, and all three gaps keep their
        // answers.
        viewModel.removePair(0)
        assertEquals(3, viewModel.pairedAnswerIdsByGapPosition.value.size)
    }

    @Test
    fun removingAPairFreesItsAnswerAndHighlightsTheGap() {
        // Built here rather than through pairAndEvaluate, because this test must neither fill
        // every gap nor evaluate.
        val viewModel = MatchThePairsViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, support.vibrator)
        support.collect(viewModel.pairs, viewModel.selectableOptions)
        viewModel.loadExercise(1, 12)
        support.awaitUntil("exercise") { viewModel.pairs.value.size == 3 }
        viewModel.selectPair(51)
        viewModel.selectPair(52)
        viewModel.removePair(0)
        support.awaitUntil("pairs") { viewModel.pairs.value[0].state == PairState.SELECTED_AND_EMPTY }
        // Only the option taken from gap 0 is selectable again, while the second option, still
        // placed, stays locked.
        assertEquals(listOf(false, true, false), viewModel.selectableOptions.value.map { it.locked })
    }
}
