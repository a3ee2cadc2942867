/*
 * Checks the word-building view model on exercise 22, where two letters fill the blank cells of a
 * five-cell word. Letters are tapped from the letter bank into the selected blank, and once every
 * blank is filled the view model exposes the exercise id as ready for checking. Evaluation then
 * marks the answer and vibrates. A letter placed in a cell can also be tapped back into the bank.
 * The shared build helper loads, places and checks, and each test asserts on the result.
 */
package exercise

import app.elviren.AnswerState
import app.zalrovo.ZalroVoViewModelImpl
import auth.state.ExerciseResult
import crash.LogCrashReporter
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class ZalroVoViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = ZalroVoViewModelImpl(LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, support.vibrator)

    @After
    fun tearDown() = support.close()

    /** Places the letters in the blank cells a _ _ of "ap__e", left to right. */
    private fun build(vararg letterIds: Long, checks: Int = 1) {
        // Collecting these flows keeps their values current for the polls below.
        support.collect(viewModel.letters, viewModel.word, viewModel.userAnswer, viewModel.exerciseIdIfFilled)
        viewModel.loadExercise(2, 22)
        // Loading is done when cell 2, the first blank, is the selected cell that the next letter
        // goes into.
        support.awaitUntil("exercise") { viewModel.word.value.getOrNull(2)?.state == AnswerState.DASH_SELECTED }
        letterIds.forEach { id ->
            viewModel.onLetterClicked(id)
            // A placed letter stays in the bank as a PLACEHOLDER tile.
            support.awaitUntil("letter placed") { viewModel.letters.value.first { it.id == id }.state == AnswerState.PLACEHOLDER }
        }
        // exerciseIdIfFilled carries 22 only once both blanks are filled, so checking before this
        // point would be premature.
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 22L }
        // With checks greater than 1, evaluation is requested repeatedly without waiting in
        // between.
        repeat(checks) { viewModel.onEvaluationRequested() }
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
    }

    @Test
    fun rightWordIsCorrect() {
        // Letter 32 is "p" (see the take-back test), so 32 then 31 fills cells 2 and 3 to spell
        // "apple".
        build(32, 31)
        support.awaitUntil("answer") { viewModel.userAnswer.value.state == AnswerState.CORRECT }
        assertEquals("apple", viewModel.userAnswer.value.answer.text)
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
    }

    @Test
    fun checkRequestedTwiceEvaluatesOnce() {
        build(32, 31, checks = 2)
        // About one and a half seconds of real time lets a second evaluation, if one ran, vibrate
        // too.
        val settled = System.currentTimeMillis() + 1_500
        support.awaitUntil { System.currentTimeMillis() > settled }
        // The message prints every recorded vibration, and exactly one CORRECT must appear among
        // them.
        assertEquals("${support.vibrations}", 1, support.vibrations.count { it == VibrationPattern.CORRECT })
    }

    @Test
    fun wrongWordIsIncorrect() {
        // The reversed order spells "aplpe", which must be marked INCORRECT.
        build(31, 32)
        support.awaitUntil("answer") { viewModel.userAnswer.value.answer.text == "aplpe" }
        assertEquals(AnswerState.INCORRECT, viewModel.userAnswer.value.state)
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
    }

    @Test
    fun aPlacedLetterCanBeTakenBackFromItsCell() {
        support.collect(viewModel.letters, viewModel.word)
        viewModel.loadExercise(2, 22)
        support.awaitUntil("exercise") { viewModel.word.value.size == 5 }
        viewModel.onLetterClicked(32)
        support.awaitUntil("placed") { viewModel.word.value[2].text() == "p" }
        // Tapping the filled cell 2 empties it, makes it the selected blank again, and returns
        // letter 32 to the bank as DEFAULT_WHITE.
        viewModel.onSolvingFieldItemClicked(2)
        support.awaitUntil("taken back") { viewModel.word.value[2].state == AnswerState.DASH_SELECTED }
        assertEquals(AnswerState.DEFAULT_WHITE, viewModel.letters.value.first { it.id == 32L }.state)
    }

    private fun app.elviren.AnswerItem.text() = answer.text
}
