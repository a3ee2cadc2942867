/*
 * Robolectric tests drive UserInputViewModelImpl with the user repository of an
 * ExerciseTestSupport, which tearDown closes after each test. Each test first hands the view
 * model's flows to support.collect, then sets a target language and waits with awaitUntil until
 * the derived state is reached. The first test follows the send-button state from empty text to
 * typed text, through a switch to typing-only mode and a reload. The second test checks the record
 * button and the input hint.
 */
package userinput

import app.practice.view.InputHintType
import app.practice.view.InteractionState
import app.practice.view.SendButtonState
import app.practice.view.UserInputViewModelImpl
import app.specialcharacters.SpecialCharactersProvider
import app.speech.AndroidSpeechRecognizerAdapter
import app.textinput.TextInserter
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage
import crash.LogCrashReporter
import exercise.ExerciseTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserInputViewModelTest {
    private val support = ExerciseTestSupport()
    private val viewModel = UserInputViewModelImpl(
        LogCrashReporter(), support.userRepository, SpecialCharactersProvider(),
        AndroidSpeechRecognizerAdapter(RuntimeEnvironment.getApplication()), TextInserter(),
    )

    @After
    fun tearDown() = support.close()

    @Test
    fun typedAnswersAreSubmittedAlsoInTypingOnlyMode() {
        support.collect(viewModel.getSelectedStates(), viewModel.observeEvents(), viewModel.observeLessonItems(), viewModel.observeCount())
        // With German, true and 20, the view model ends up with four lower-case special characters
        // and a count of 20, and an empty input keeps the button at SUBMIT_DISABLED.
        viewModel.updateTargetLanguage(TargetLanguage(LanguageRes.DE, emptyList(), true), false, 20)
        support.awaitUntil("special characters") { viewModel.observeLessonItems().value.size == 4 }
        assertEquals(listOf("ä", "ö", "ü", "ß"), viewModel.observeLessonItems().value.map { it.answer.text })
        assertEquals(20, viewModel.observeCount().value)
        assertEquals(SendButtonState.SUBMIT_DISABLED, viewModel.getSelectedStates().value)

        // Text that is not empty turns the state into SUBMIT, and the lines after this one check
        // that picking TYPING_ONLY keeps it there.
        viewModel.getTextInput().value = "Guten Morgen"
        support.awaitUntil("submit") { viewModel.getSelectedStates().value == SendButtonState.SUBMIT }
        viewModel.selectLessonType(InteractionState.TYPING_ONLY)
        support.awaitUntil { true }
        assertEquals(SendButtonState.SUBMIT, viewModel.getSelectedStates().value)

        // Reload clears the input, so the state falls back to SUBMIT_DISABLED; onLessonsSelected
        // then turns the first character from ä to Ä.
        viewModel.reload()
        support.awaitUntil("cleared") { viewModel.getSelectedStates().value == SendButtonState.SUBMIT_DISABLED }
        viewModel.onLessonsSelected()
        support.awaitUntil("upper case") { viewModel.observeLessonItems().value.first().answer.text == "Ä" }
    }

    @Test
    fun withoutARecognizerOnTheDeviceTheAnswerIsTyped() {
        support.collect(viewModel.getLessonStates(), viewModel.observeEvents())
        // With English, true and no count, the state settles on SR_IDLE and the hint becomes
        // TYPE_ANSWER.
        viewModel.updateTargetLanguage(TargetLanguage(LanguageRes.EN, emptyList(), true), true, null)
        support.awaitUntil("record button") { viewModel.getLessonStates().value == SendButtonState.SR_IDLE }
        assertEquals(InputHintType.TYPE_ANSWER, viewModel.observeEvents().value)
    }
}
