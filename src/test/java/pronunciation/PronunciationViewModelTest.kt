/*
 * Tests PronunciationViewModelImpl with ExerciseTestSupport's backend and repositories, a scripted
 * Recognizer, a switchable microphone permission and LogAnalytics. The Recognizer's state goes to
 * Active on startRecording and to Success with nextText when a Release gesture arrives, and it
 * logs every SrMode it is given. sayAndCheck runs one full attempt: record, press and release,
 * wait for the answer, then evaluate. Tests check the trophy flag, vibrations, tracked events, the
 * permission blocker and the engine the recognizer is switched to after a failure.
 */
package pronunciation

import analytics.AnalyticsEvent
import analytics.LogAnalytics
import android.content.Context
import api.UserApi
import app.speech.ExerciseState
import app.speech.SpeechRecognizerAdapter
import audioplayer.SlowAudioPlaybackStrategyImpl
import auth.state.ExerciseResult
import com.belriria.student.feature.speech_recognition.SrMode
import com.belriria.student.network.ApiClient
import crash.LogCrashReporter
import exercise.ExerciseTestSupport
import expression.ExpressionViewModelImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import permission.PermissionRequester
import permission.PermissionState
import permission.PermissionStatus
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern

@RunWith(RobolectricTestRunner::class)
class PronunciationViewModelTest {
    private val support = ExerciseTestSupport()
    /**
     * SupervisorJob keeps one failing collector from cancelling the others; tearDown cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The device's recognizer: it hears [nextText] when the record button is released. */
    private class Recognizer : SpeechRecognizerAdapter {
        // The view model reads this through events; the test reads it directly to see recording
        // start.
        val state = MutableStateFlow<ExerciseState>(ExerciseState.Idle)
        override val events: StateFlow<ExerciseState> = state
        var nextText = ""
        // Logs every setSrMode call in order, null included.
        val modes = mutableListOf<SrMode?>()
        // A new flow that stays null, so no partial text is ever offered.
        override fun getPartialResult(): StateFlow<String?> = MutableStateFlow(null)
        override fun setLanguage(languageCode: String) = Unit
        override fun startRecording() { state.value = ExerciseState.Active }
        override fun cancel() { state.value = ExerciseState.Idle }
        override fun destroy() = Unit
        override fun setSrMode(srMode: SrMode?) { modes += srMode }
        override fun handleTouch(touchGesture: TouchGesture?) {
            // Only a release yields a result; every other gesture leaves the state unchanged.
            if (touchGesture is TouchGesture.Release) state.value = ExerciseState.Success(nextText)
        }
    }

    private val recognizer = Recognizer()
    /**
     * Read on every check() by the requester below, so a test can flip it between calls.
     */
    private var permission = PermissionStatus.GRANTED
    private val analytics = LogAnalytics()
    private val actions = mutableListOf<PronunciationAction>()

    @After
    fun tearDown() {
        // The collectors stop before the support's backend is closed.
        scope.cancel()
        support.close()
    }

    private fun viewModel(): PronunciationViewModelImpl {
        val player = support.playerViewModel()
        // Settings over the app's shared preferences and a UserApi on the support backend, used
        // only by the slow playback strategy.
        val settings = UserSettingsRepositoryImpl(
            RuntimeEnvironment.getApplication().getSharedPreferences("user-settings", Context.MODE_PRIVATE),
            UserApi(ApiClient(support.backend.url(), { null })),
        )
        return PronunciationViewModelImpl(
            LogCrashReporter(), support.userRepository, support.repository, Dispatchers.Main, player,
            ExpressionViewModelImpl(player), support.appSettingsRepository, recognizer,
            object : PermissionRequester { override fun check() = permission }, SlowAudioPlaybackStrategyImpl(settings),
            analytics, support.vibrator,
        ).also {
            // The helpers below wait on these two flows, which support.collect is given.
            support.collect(it.exerciseIdIfFilled, it.flashCardModel)
            scope.launch { it.actionsChannel.collect { action -> actions += action } }
        }
    }

    private fun load(viewModel: PronunciationViewModelImpl, exerciseId: Long) {
        viewModel.loadExercise(15, exerciseId)
        // Loading is asynchronous, so both the exercise id and the flash card are awaited.
        support.awaitUntil("exercise") { viewModel.exercise.value?.id == exerciseId && viewModel.flashCardModel.value != null }
    }

    /** Presses the record button, says [text] and lets go; then checks the answer. */
    private fun sayAndCheck(viewModel: PronunciationViewModelImpl, text: String): Boolean {
        recognizer.nextText = text
        viewModel.sendRecordEvent()
        // sendRecordEvent is expected to call startRecording, which sets the recognizer to Active.
        support.awaitUntil("recording") { viewModel.speechRecognizerState.value == ExerciseState.Active }
        viewModel.onTouchEvent(TouchAction.ActionDown(1_000))
        // A press from 1000 to 1900, so the view model receives a release after the press has
        // started.
        viewModel.onTouchEvent(TouchAction.ActionUp(1_900))
        // The answer counts as recorded only once the filled id is set and AnswerRecorded has been
        // emitted.
        support.awaitUntil("answer") { viewModel.exerciseIdIfFilled.value != null && PronunciationAction.AnswerRecorded in actions }
        viewModel.onEvaluationRequested()
        support.awaitUntil("evaluation") { viewModel.evaluation.value is ExerciseResult.Success }
        // The !! fails the test if a Success evaluation carries no data.
        return viewModel.evaluation.value!!.data!!.hasTrophy
    }

    @Test
    fun theSpokenExpressionIsRecordedEvaluatedAndTriedAgain() {
        val viewModel = viewModel()
        load(viewModel, 151)
        assertEquals("Good morning", viewModel.flashCardModel.value!!.expression.expression)

        // Lower-case speech is expected to match the expression, earning the trophy, one CORRECT
        // vibration and a tracked event marked correct.
        assertTrue(sayAndCheck(viewModel, "good morning"))
        assertEquals(listOf(VibrationPattern.CORRECT), support.vibrations)
        val sent = analytics.tracked.filterIsInstance<AnalyticsEvent.Pronunciation>().last()
        assertEquals("good morning", sent.recognizedText)
        assertEquals(true, sent.params["correct"])

        viewModel.onNextClicked()
        // onNextClicked clears the filled answer and the evaluation, so a second attempt starts
        // clean.
        support.awaitUntil("reset") { viewModel.exerciseIdIfFilled.value == null }
        assertNull(viewModel.evaluation.value)
        assertFalse(sayAndCheck(viewModel, "good evening"))
        assertEquals(VibrationPattern.INCORRECT, support.vibrations.last())
    }

    @Test
    fun aRefusedMicrophoneShowsTheBlockerUntilItIsGranted() {
        val viewModel = viewModel()
        load(viewModel, 151)
        permission = PermissionStatus.DENIED
        // With permission denied permanently the blocker shows, and stopPlayback keeps it, since
        // check() still reports denied.
        viewModel.onPermissionStateChanged(PermissionState.DENIED_PERMANENTLY)
        assertTrue(viewModel.shouldShowBlockerView.value)
        viewModel.stopPlayback()
        assertTrue(viewModel.shouldShowBlockerView.value)

        viewModel.retry()
        support.awaitUntil("retry") { PronunciationAction.Retry in actions }
        permission = PermissionStatus.GRANTED
        // With permission granted, stopPlayback checks again and hides the blocker.
        viewModel.stopPlayback()
        assertFalse(viewModel.shouldShowBlockerView.value)
        viewModel.onPermissionStateChanged(PermissionState.GRANTED)
        // A granted state change starts recording with no touch at all.
        support.awaitUntil("recording without a touch") { recognizer.state.value == ExerciseState.Active }
    }

    @Test
    fun aFailedAttemptSwitchesToTheOpenAiEngineUnlessTheExpressionNeedsAndroidOne() {
        val viewModel = viewModel()
        load(viewModel, 151)
        assertTrue(sayAndCheck(viewModel, "Good morning"))
        // The first attempt sets no engine, logged as a single null.
        assertEquals(listOf<SrMode?>(null), recognizer.modes)
        viewModel.onNextClicked()
        assertFalse(sayAndCheck(viewModel, "good mourning"))
        // A failed attempt switches the recognizer to USE_OPEN_AI_ENGINE.
        assertEquals(listOf(null, SrMode.USE_OPEN_AI_ENGINE), recognizer.modes)

        viewModel.onNextClicked()
        load(viewModel, 152)
        // Exercise 152 sets USE_ANDROID_ENGINE on load, and a failed attempt keeps it rather than
        // switching.
        assertEquals(SrMode.USE_ANDROID_ENGINE, recognizer.modes.last())
        assertFalse(sayAndCheck(viewModel, "thanks"))
        assertEquals(SrMode.USE_ANDROID_ENGINE, recognizer.modes.last())
    }
}
