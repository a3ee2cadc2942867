/*
 * Tests the fill-in-the-blanks view model with a real user input view model, so typed text reaches
 * the exercise the way it does in the app. The fill helper loads exercise 53 (the loadExercise
 * call passes 5 and 53) and types one answer per gap. After each answer it waits for the active
 * gap to move on. It then closes the keyboard, waits for the check button, requests evaluation and
 * waits for a result, which the two tests inspect.
 */
package exercise

import app.practice.view.UserInputViewModelImpl
import app.specialcharacters.SpecialCharactersProvider
import app.speech.AndroidSpeechRecognizerAdapter
import app.textinput.TextInserter
import auth.state.ExerciseResult
import crash.LogCrashReporter
import exercise.blanks.BlanksAction
import exercise.blanks.BlanksViewModel
import fillthegap.FillTheGapModelFactory
import keyboard.KeyboardState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class BlanksViewModelTest {
    private val support = ExerciseTestSupport()
    /**
     * The same instance is passed to BlanksViewModel below; fill writes into its text input and
     * the blanks view model reads it on submit.
     */
    private val userInput = UserInputViewModelImpl(
        LogCrashReporter(), support.userRepository, SpecialCharactersProvider(),
        AndroidSpeechRecognizerAdapter(RuntimeEnvironment.getApplication()), TextInserter(),
    )
    private val viewModel = BlanksViewModel(
        LogCrashReporter(), support.userRepository, FillTheGapModelFactory(), support.repository, Dispatchers.Main,
        support.playerViewModel(), support.appSettingsRepository, userInput, support.vibrator,
    )
    private val actions = mutableListOf<BlanksAction>()

    @After
    fun tearDown() = support.close()

    private fun fill(vararg answers: String) {
        // Keeps these flows collected so their .value is kept up to date while the helper polls
        // them.
        support.collect(viewModel.solvingFieldText, viewModel.activeGapIndex, viewModel.showCheckButton, viewModel.exerciseIdIfFilled)
        CoroutineScope(Dispatchers.Main).launch { viewModel.actionEvents.collect { actions += it } }
        viewModel.loadExercise(5, 53)
        // Gap index 0 must be active before the first answer is typed; typing earlier would go to
        // no gap.
        support.awaitUntil("text") { viewModel.solvingFieldText.value != null && viewModel.activeGapIndex.value == 0L }
        answers.forEachIndexed { gap, answer ->
            userInput.getTextInput().value = answer
            viewModel.onSubmitButtonClicked()
            // Waits for the active gap to leave the one just answered, e.g. from 0 to 1 after the
            // first answer, before the next answer is typed.
            support.awaitUntil("gap $gap") { viewModel.activeGapIndex.value != gap.toLong() }
        }
        support.awaitUntil("filled") { viewModel.exerciseIdIfFilled.value == 53L }
        // Filling every gap emits exactly one ExerciseFilled action.
        assertEquals(listOf(BlanksAction.ExerciseFilled), actions)
        // The check button is awaited only after the keyboard is reported closed, and evaluation
        // is requested only once it shows.
        viewModel.onKeyboardVisibilityChanged(KeyboardState.CLOSED)
        support.awaitUntil("check button") { viewModel.showCheckButton.value }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
    }

    @Test
    fun typedAnswersFillTheGapsAndAreCorrect() {
        // The first answer " i " is stored trimmed and lower case as "i", and the exercise still
        // counts as correct.
        fill(" i ", "He")
        assertEquals("i am Anna. He is my brother.", viewModel.solvingFieldText.value.toString())
        assertEquals(true, viewModel.evaluation.value!!.data!!.isCorrect)
        assertEquals(VibrationPattern.CORRECT, support.vibrations.last())
        // After evaluation the check button is hidden again.
        support.awaitUntil("check button gone") { !viewModel.showCheckButton.value }
    }

    @Test
    fun aWrongGapMakesTheAnswerIncorrect() {
        fill("I", "You")
        // Evaluated item ids match gap indices: gap 0 ("I") is right and gap 1 ("You") is wrong,
        // so the whole answer is incorrect.
        assertEquals(listOf(0L to true, 1L to false), viewModel.evaluation.value!!.data!!.items.map { it.id to it.correct })
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
    }
}
