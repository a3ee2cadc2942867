/*
 * Checks the image-descriptor view model on two exercises of the backend. One shows the picture
 * with its caption hidden and plays nothing by itself, while the other plays its expression's
 * audio as it loads. Each test builds its own view model, whose flows are collected at once, picks
 * an answer through answer, and compares the marked answers and the recorded vibrations.
 */
package exercise

import android.content.Context
import api.UserApi
import app.elviren.AnswerState
import app.imagedescriptor.ImageDescriptorViewModelImpl
import audioplayer.SlowAudioPlaybackStrategyImpl
import auth.state.ExerciseResult
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import com.belriria.student.network.ApiClient
import crash.LogCrashReporter
import expression.ExpressionViewModelImpl
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class ImageDescriptorViewModelTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    /**
     * The same player goes to the view model and to its expression view model. The slow-playback
     * strategy reads user settings from their own preferences and from the backend's user API.
     */
    private fun viewModel(): ImageDescriptorViewModelImpl<ImageDescriptorExercise> {
        val player = support.playerViewModel()
        val settings = UserSettingsRepositoryImpl(
            RuntimeEnvironment.getApplication().getSharedPreferences("user-settings", Context.MODE_PRIVATE),
            UserApi(ApiClient(support.backend.url(), { null })),
        )
        return ImageDescriptorViewModelImpl<ImageDescriptorExercise>(
            LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, player,
            ExpressionViewModelImpl(player), support.appSettingsRepository, SlowAudioPlaybackStrategyImpl(settings), support.vibrator,
        ).also { support.collect(it.answers, it.flashCardModel, it.title, it.exerciseIdIfFilled) }
    }

    /**
     * Selects [answerId] and waits until that fills the exercise, then evaluates and waits until
     * an answer is marked correct. That marking happens whether or not the pick was right.
     */
    private fun answer(viewModel: ImageDescriptorViewModelImpl<ImageDescriptorExercise>, answerId: Long) {
        viewModel.selectAnswer(answerId)
        support.awaitUntil("selection") { viewModel.exerciseIdIfFilled.value != null }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.DraggableTextState }
        support.awaitUntil("answer states") { viewModel.answers.value.any { it.state == AnswerState.CORRECT } }
    }

    @Test
    fun thePictureWithItsCaptionHiddenTakesTheRightAnswer() {
        val viewModel = viewModel()
        viewModel.loadExercise(5, 51)
        support.awaitUntil("card") { viewModel.flashCardModel.value != null && viewModel.answers.value.size == 3 }
        assertEquals("What is on the picture?", viewModel.title.value)
        assertEquals(true, viewModel.flashCardModel.value!!.hideTitle)
        assertEquals(true, viewModel.flashCardModel.value!!.audioSupported)
        // Audio is supported here, but nothing played on load.
        assertNull(viewModel.playerState.value.audio)
        answer(viewModel, 511)
        assertEquals(listOf(AnswerState.CORRECT, AnswerState.DEFAULT_WHITE, AnswerState.DEFAULT_WHITE), viewModel.answers.value.map { it.state })
        // There are exactly two vibrations, the tap of the selection and the one for a right
        // answer, so loading gave none.
        assertEquals(listOf(VibrationPattern.TAP, VibrationPattern.CORRECT), support.vibrations)
    }

    @Test
    fun theTranslateKindPlaysTheExpressionAndAWrongAnswerIsIncorrect() {
        val viewModel = viewModel()
        viewModel.loadExercise(5, 52)
        support.awaitUntil("autoplay") { viewModel.playerState.value.audio?.url == "audio/an-apple.mp3" }
        assertEquals(false, viewModel.flashCardModel.value!!.audioSupported)
        // 513 is a wrong answer, so the right answer and the pick are both marked.
        answer(viewModel, 513)
        assertEquals(listOf(AnswerState.CORRECT, AnswerState.DEFAULT_WHITE, AnswerState.INCORRECT), viewModel.answers.value.map { it.state })
        // A selection made after the evaluation is ignored.
        viewModel.selectAnswer(512)
        assertEquals(513L, viewModel.selectedAnswerId.value)
    }
}
