/*
 * Drives ElviRenViewModelImpl directly, wired to a YouTubePlayerViewModel and to the repositories
 * and vibrator of ExerciseTestSupport, through one video answer exercise. watchAndAnswer loads
 * exercise 42 of lesson 4, starts playback, selects one answer, requests evaluation and waits
 * until the answers carry evaluated states. The two tests then compare those states, and the
 * vibrations the support recorded, in the order they happened.
 */
package exercise

import app.elviren.AnswerState
import app.elviren.ElviRenViewModelImpl
import auth.state.ExerciseResult
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern
import youtube.player.PlayerState
import youtube.player.YouTubePlayerViewModel

@RunWith(RobolectricTestRunner::class)
class ElviRenViewModelTest {
    private val support = ExerciseTestSupport()
    private val player = YouTubePlayerViewModel(LogCrashReporter(), support.userRepository)
    /**
     * The same player instance is handed to the view model, so the paused state checked in the
     * helper is the one the view model set.
     */
    private val viewModel = ElviRenViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, player, support.vibrator)

    @After
    fun tearDown() = support.close()

    private fun watchAndAnswer(answerId: Long) {
        // The answers and the fill state are collected before the exercise is loaded; the waits
        // below poll their values.
        support.collect(viewModel.answers, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(4, 42)
        support.awaitUntil("exercise") { viewModel.answers.value.size == 3 }
        assertEquals("cafe-scene-01", viewModel.video.value!!.videoId)
        viewModel.startNormalPlayback()
        viewModel.selectAnswer(answerId)
        // Selecting a single answer is enough to fill the exercise, so its id 42 appears here.
        support.awaitUntil("selection") { viewModel.exerciseIdIfFilled.value == 42L }
        viewModel.onEvaluationRequested()
        // Checked right after the call and before any wait: the player is paused as soon as
        // evaluation is requested.
        assertEquals(PlayerState.Paused, viewModel.youTubePlayerState.value)
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        support.awaitUntil("answer states") { viewModel.answers.value.any { it.state == AnswerState.CORRECT } }
    }

    @Test
    fun rightAnswerIsCorrect() {
        watchAndAnswer(22)
        // Answer 22 is the middle one of the three, so only the middle state turns CORRECT and the
        // other two stay PLACED.
        assertEquals(listOf(AnswerState.PLACED, AnswerState.CORRECT, AnswerState.PLACED), viewModel.answers.value.map { it.state })
        assertEquals(listOf(VibrationPattern.SELECTION, VibrationPattern.CORRECT), support.vibrations)
    }

    @Test
    fun wrongAnswerIsIncorrectAndTheAnswerStaysLocked() {
        watchAndAnswer(21)
        // Wrong answer 21, the first, turns INCORRECT, while the right one, 22, is still shown as
        // CORRECT.
        assertEquals(listOf(AnswerState.INCORRECT, AnswerState.CORRECT, AnswerState.PLACED), viewModel.answers.value.map { it.state })
        viewModel.selectAnswer(23)
        // A selection made after evaluation leaves the earlier answer, 21, selected.
        assertEquals(21L, viewModel.selectedAnswerId.value)
        assertEquals(listOf(VibrationPattern.SELECTION, VibrationPattern.INCORRECT), support.vibrations)
    }
}
