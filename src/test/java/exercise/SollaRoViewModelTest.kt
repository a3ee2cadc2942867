/*
 * Drives the memory-card view model through one loaded exercise of four cards, tapping pairs the
 * way the view does. A wrong pair plays the incorrect animation and its cards return to idle. The
 * two right pairs play the correct animation, and after both are found the exercise is evaluated
 * as correct. The test then checks the solution pairs and the last vibration. The shared support
 * object supplies the repositories and vibrator, records vibrations, and polls with awaitUntil.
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
import sollaro.AnimationType
import sollaro.MemoryCardState
import sollaro.SollaRoViewModelImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class SollaRoViewModelTest {
    /**
     * Owns the backend, the flows collected in the test and the recorded vibrations; tearDown
     * closes it after each test.
     */
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh view model over
     * a fresh support.
     */
    private val viewModel = SollaRoViewModelImpl(
        LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main,
        support.playerViewModel(), support.appSettingsRepository, support.vibrator,
    )

    /** Taps two cards and plays their animations to the end, as the view does. */
    private fun pick(first: Int, second: Int): AnimationType {
        viewModel.selectCardPosition(first)
        viewModel.selectCardPosition(second)
        // The map is keyed by card position, so two taps on different positions are done once it
        // holds exactly two entries; pick therefore assumes no other animation is still pending.
        support.awaitUntil("animations") { viewModel.cardAnimationsByPosition.value.size == 2 }
        // Each animation is handed back through clearAnimation, the way the view reports a
        // finished animation.
        val animations = viewModel.cardAnimationsByPosition.value.values.toList()
        animations.forEach { viewModel.clearAnimation(it) }
        // Only the first animation's type is returned, and the assertions take it as the pair's
        // outcome.
        return animations.first().type
    }

    @Test
    fun wrongPairsGoBackAndRightPairsAreFoundThenEvaluated() {
        // Collection starts before loading so the observed values follow the exercise from its
        // first emission.
        support.collect(viewModel.memoryCards, viewModel.solutionItems)
        viewModel.loadExercise(1, 13)
        support.awaitUntil("cards") { viewModel.memoryCards.value.size == 4 }

        // With this exercise's cards, positions 0 and 1 do not match, while 0 with 2 and 1 with 3
        // do.
        assertEquals(AnimationType.INCORRECT_ANIMATION, pick(0, 1))
        // Incorrect is a passing state, so the test waits until no card holds it before reading
        // card 0.
        support.awaitUntil("cards idle") { viewModel.memoryCards.value.none { it.state == MemoryCardState.INCORRECT } }
        assertEquals(MemoryCardState.IDLE_FIRST_PART, viewModel.memoryCards.value[0].state)

        assertEquals(AnimationType.CORRECT_ANIMATION, pick(0, 2))
        assertEquals(AnimationType.CORRECT_ANIMATION, pick(1, 3))
        // Evaluation appears only after the second right pair, and it must carry isCorrect true.
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        assertEquals(true, viewModel.evaluation.value!!.data!!.isCorrect)
        support.awaitUntil("solution") { viewModel.solutionItems.value.size == 2 }
        assertEquals(listOf("the sun" to "die Sonne", "the moon" to "der Mond"), viewModel.solutionItems.value.map { it.firstPartText to it.secondPartText })
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }
}
