/*
 * Drives the fill-the-gap view model through one exercise served by the support's backend. Its
 * flows are kept collected, the exercise is loaded, cards are tapped into the gaps, and then the
 * answer is evaluated and checked. Each tap goes through tap, which idles the main looper once so
 * the placement has run before the next assertion.
 */
package exercise

import app.elviren.AnswerState
import auth.state.ExerciseResult
import crash.LogCrashReporter
import fillthegap.FillTheGapModelFactory
import fillthegap.FillTheGapViewModel
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.player.YouTubePlayerViewModel

/** The card fill-the-gap exercise's rules: a card goes once into the active gap; an evaluated answer stays. */
@RunWith(RobolectricTestRunner::class)
class FillTheGapViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = FillTheGapViewModel(
        LogCrashReporter(), support.userRepository, FillTheGapModelFactory(), support.repository, Dispatchers.Main,
        support.playerViewModel(), support.appSettingsRepository, YouTubePlayerViewModel(LogCrashReporter(), support.userRepository),
        support.vibrator,
    )

    @After
    fun tearDown() = support.close()

    /**
     * Taps the card at [position] among the answers as they are now. awaitUntil with a condition
     * that already holds runs the main looper exactly once and then returns.
     */
    private fun tap(position: Int) {
        viewModel.onCardTapped(viewModel.answers.value[position])
        support.awaitUntil("card $position") { true }
    }

    @Test
    fun aUsedCardIsNotPlacedAgainAndTheEvaluationMarksTheCards() {
        support.collect(viewModel.answers, viewModel.solvingFieldText, viewModel.exerciseIdIfFilled, viewModel.dragState, viewModel.currentTip)
        viewModel.loadExercise(5, 54)
        support.awaitUntil("cards") { viewModel.answers.value.size == 3 && viewModel.solvingFieldText.value != null }
        assertEquals("Tap the cards to fill the gaps.", viewModel.currentTip.value)
        tap(2)
        // The second tap on the same card must not fill the next gap, so the exercise stays
        // unfilled below.
        tap(2)
        support.awaitUntil("You in the first gap") { viewModel.solvingFieldText.value.toString().startsWith("You name") }
        assertEquals(null, viewModel.exerciseIdIfFilled.value)
        assertEquals(null, viewModel.currentTip.value)
        tap(1)
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 54L }
        assertEquals(FillTheGapViewModel.DragState.IDLE, viewModel.dragState.value)
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        assertEquals(false, viewModel.evaluation.value!!.data!!.isCorrect)
        // Card 0 was never placed, so it stays white even though the answer is wrong.
        support.awaitUntil("cards marked") { viewModel.answers.value.map { it.state } == listOf(AnswerState.DEFAULT_WHITE, AnswerState.CORRECT, AnswerState.INCORRECT) }
        // After the evaluation a tap changes nothing, and the text is still the one that was
        // evaluated.
        tap(0)
        assertEquals("You name is Anna. I am a student.", viewModel.solvingFieldText.value.toString())
    }
}
