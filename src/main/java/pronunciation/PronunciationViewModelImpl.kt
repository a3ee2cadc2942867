package pronunciation

import androidx.lifecycle.viewModelScope
import audioplayer.PlayerViewModel
import audioplayer.SlowAudioPlaybackStrategy
import app.speech.ExerciseState
import app.speech.SpeechRecognizerAdapter
import auth.state.ExerciseResult
import flashcard.FlashCardModel as FlashcardModel
import com.belriria.student.R
import com.belriria.student.feature.speech_recognition.SrMode
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.PronunciationExercise
import crash.CrashReporter
import dragdrop.model.ExerciseWithPronunciationSolution
import exercise.repository.ExerciseRepository
import audio.AudioInfo
import audioplayer.AudioPlaybackState
import exercisemodel.PronunciationEvaluation
import feature.exercise.common.AbstractExerciseViewModel
import expression.ExpressionViewModel
import flows.pairWithPrevious
import action.ActionChannel
import action.ActionChannels
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import language.messageSpeechNotRecognizedId
import user.repository.UserRepository
import analytics.Analytics
import analytics.AnalyticsEvent
import analytics.EventKey
import permission.PermissionRequester
import permission.PermissionState
import permission.isDenied
import vibration.VibrationPattern.INCORRECT as FailureVibration
import vibration.VibrationPattern.CORRECT as SuccessVibration
import vibration.Vibrator
import settings.AppSettingsRepository
import kotlin.coroutines.CoroutineContext

/**
 * Manages the state of the pronunciation exercise by coordinating speech recognition
 * and audio playback.
 *
 * State management uses three states ([PronunciationState.IDLE], [PronunciationState.RECORDING],
 * and [PronunciationState.AUDIO_PLAYBACK]) to track the coordination between user interaction,
 * speech recognition, and audio playback.
 *
 */
class PronunciationViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel,
    expressionViewModel: ExpressionViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val speechRecognizerAdapter: SpeechRecognizerAdapter,
    private val permissionRequester: PermissionRequester,
    private val slowAudioPlaybackStrategy: SlowAudioPlaybackStrategy,
    private val analytics: Analytics,
    private val vibrator: Vibrator,
) : AbstractExerciseViewModel<PronunciationExercise, AudioInfo>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext,
    audioPlayerViewModel,
    appSettingsRepository,
), PronunciationViewModel, PlayerViewModel by audioPlayerViewModel,
    ExpressionViewModel by expressionViewModel {

    /**
     * Queue of actions for the UI, exposed as actionsChannel. This class sends Retry,
     * AnswerRecorded, ShowMessage, Finish and Idle on it.
     */
    val actions = ActionChannels.create<PronunciationAction>(this)

    /**
     * Whether the player seekbar is shown.
     */
    override val showSeekbarForPlayer = MutableStateFlow(false).asStateFlow()

    /**
     * Backing flow for the blocker view. onPermissionStateChanged sets it from the reported state.
     * stopPlayback sets it from a fresh permission check, but only after retry has set the
     * settings flag.
     */
    private val _shouldShowBlockerView = MutableStateFlow(false)
    override val shouldShowBlockerView: StateFlow<Boolean> = _shouldShowBlockerView

    /**
     * Only retry writes this flag, setting it to true, and nothing in this class sets it back. So
     * after the first retry, every later stopPlayback call rechecks the permission.
     */
    private val _isNavigatedToSettings = MutableStateFlow(false)
    private val isNavigatedToSettings: StateFlow<Boolean> = _isNavigatedToSettings

    /**
     * Besides sending Retry to the UI, this marks the settings flag. The next stopPlayback then
     * re-reads the permission and can show or hide the blocker view.
     */
    override fun retry() {
        actions.send(PronunciationAction.Retry)
        _isNavigatedToSettings.value = true
    }

    /**
     * Audio is not touched here. The method only refreshes the blocker view from a new permission
     * check, and does nothing until retry has run at least once.
     */
    override fun stopPlayback() {
        if (isNavigatedToSettings.value) {
            _shouldShowBlockerView.value =
                permissionRequester.check().isDenied()
        }
    }

    /**
     * StateFlow representing the visibility of the Check/Continue button, which is always
     * false for this exercise.
     */
    override val showCheckButton = MutableStateFlow(false).asStateFlow()

    /**
     * The latest state of the speech recognizer.
     */
    override val speechRecognizerState: StateFlow<ExerciseState> =
        speechRecognizerAdapter.events.stateIn(
            viewModelScope,
            sharingStarted,
            ExerciseState.Loading,
        )

    /**
     * Starts false because the initial Loading state is not Active. It is true only while the
     * recognizer reports Active.
     */
    override val isRecording: StateFlow<Boolean> =
        speechRecognizerState.map { it is ExerciseState.Active }.stateIn(viewModelScope, sharingStarted, false)

    /**
     * Wraps the injected expression view model in a flow whose value never changes.
     */
    override val translation: StateFlow<ExpressionViewModel?> = MutableStateFlow(expressionViewModel).asStateFlow()

    // Internal events emitted during the exercise.
    private val event = MutableSharedFlow<PronunciationEvent>(
        replay = 1,
        extraBufferCapacity = 5,
    )

    /**
     * tryEmit does not suspend. It fails quietly when the six buffered slots (replay plus extra
     * capacity) are full. The emitted Record also stays as the replayed value, which the event
     * collector in init relies on.
     */
    override fun sendRecordEvent() {
        event.tryEmit(PronunciationEvent.Record)
    }

    /**
     * Raw record-button touches from onTouchEvent. The last one is replayed to a new collector,
     * and the collector in init turns them into gestures.
     */
    private val recordButtonTouchEvent = MutableSharedFlow<TouchAction>(
        replay = 1,
        extraBufferCapacity = 5,
    )

    /** Channel of the actions sent to the UI. */
    override val actionsChannel: ActionChannel<PronunciationAction>
        get() = this@PronunciationViewModelImpl.actions

    /** Flashcard model built from the current expression. */
    override val flashCardModel: StateFlow<FlashcardModel?> = expressionViewModel.expression
        .filterNotNull()
        .map { expression ->
            FlashcardModel(expression, true, true, true)
        }.stateIn(
            viewModelScope,
            started = sharingStarted,
            initialValue = null,
        )

    // Maps speech and playback states to a single pronunciation state.
    private val state =
        combine(
            speechRecognizerState,
            audioPlayerViewModel.playbackState
                .map { it.audioPlaybackState }
                .distinctUntilChanged(),
        ) { speech, playback ->
            when {
                // Recording wins over playback. For example, Active while PLAYING gives RECORDING,
                // and Idle while PLAYING gives AUDIO_PLAYBACK. Any other pair gives IDLE.
                speech is ExerciseState.Active -> PronunciationState.RECORDING
                playback == AudioPlaybackState.PLAYING -> PronunciationState.AUDIO_PLAYBACK
                else -> PronunciationState.IDLE
            }
        }.stateIn(viewModelScope, sharingStarted, PronunciationState.IDLE)

    /**
     * Null means no attempt yet or a recording in progress. An empty string marks a finished
     * attempt with no text (an error among them). Any non-null value makes
     * exerciseIdIfFilled non-null.
     */
    private val srResult = MutableStateFlow<String?>(null)

    // Emits the current exercise ID after a sentence is recorded, or null otherwise.
    override val exerciseIdIfFilled: StateFlow<Long?> = combine(
        flow = exercise.filterNotNull(),
        flow2 = srResult,
    ) { exercise, sentence ->
        exercise.id.takeIf { sentence != null }
    }.onEach { exerciseId ->
        if (exerciseId != null) {
            // This runs upstream of stateIn, so it fires once per combined emission while the flow
            // is shared, not once per subscriber. A new exercise, or a change from one non-null
            // result to another (such as "" to some text), sends AnswerRecorded again.
            actions.send(PronunciationAction.AnswerRecorded)
        }
    }.stateIn(viewModelScope, started = sharingStarted, initialValue = null)

    /**
     * The four coroutines launched below live in viewModelScope and end with it. The slow playback
     * strategy is set up first, before any collector starts.
     */
    init {
        // The strategy gets this view model's scope and player, so any work it launches is bound
        // to this view model's lifetime.
        slowAudioPlaybackStrategy.init(viewModelScope, audioPlayerViewModel)

        // Observe exercise and update expression ViewModel + SR mode
        viewModelScope.launch {
            // Each loaded exercise pushes its expression to the shared expression view model and
            // its mode to the recognizer. flashCardModel and the evaluation's mode check read the
            // expression from there.
            exercise.filterNotNull().collect {
                expressionViewModel.setExpression(it.expression)
                speechRecognizerAdapter.setSrMode(it.expression.srMode)
            }
        }

        // Combined speech + playback state handling
        viewModelScope.launch {
            // Also receives the current value on start, Loading at first. Playback is enabled or
            // disabled before srResult changes, so audio is already blocked when recording begins.
            speechRecognizerState.collect { speechState ->

                syncPlaybackWithSpeechState(speechState)

                // srResult is written only here and in onNextClicked. Error stores "", Success
                // stores the text while no evaluation exists, and Active clears it to null.
                when (speechState) {
                    is ExerciseState.Error -> {
                        // A failed attempt is recorded with no text; its message is not an answer.
                        srResult.value = ""
                    }
                    is ExerciseState.Success -> {
                        when (speechState.code) {
                            // Both codes set the microphone-error flag in analytics and show a
                            // message in the parent language of the exercise's target language.
                            // When no language code is found, the generic pronunciation string is
                            // used.
                            3, 9 -> {
                                analytics.update(EventKey(AnalyticsEvent.Pronunciation::class, null)) { analyticsEvent ->
                                    analyticsEvent.copy(microphoneError = true)
                                }

                                // Null when no exercise is loaded or any step of the language
                                // chain is null, which selects the fallback message.
                                val languageCode =
                                    exercise.value?.targetLanguage?.parentLanguageRes?.code

                                actions.send(
                                    PronunciationAction.ShowMessage(
                                        languageCode?.let { messageSpeechNotRecognizedId(it) }
                                            ?: R.string.exercise_message_pronunciation_speech_not_recognized
                                    )
                                )
                            }
                            // Finish is sent to the UI, yet this Success still goes on below: its
                            // text is stored and analytics are sent.
                            21 -> {
                                actions.send(PronunciationAction.Finish)
                            }
                            // Only the analytics flag is set for this code; no message is shown.
                            22 -> {
                                analytics.update(EventKey(AnalyticsEvent.Pronunciation::class, null)) { analyticsEvent ->
                                    analyticsEvent.copy(speechNotRecognized = true)
                                }
                            }
                            else -> {}
                        }
                        // The recognised text (empty when none) is set only while no evaluation
                        // exists, so a late Success after evaluation does not mark the answer as
                        // recorded again.
                        if (evaluationStateFlow.value == null) {
                            // The text may be empty. Any non-null value, empty included, makes
                            // exerciseIdIfFilled emit the exercise id.
                            srResult.value = speechState.text
                        }

                        // Every Success, whatever its code, updates the Pronunciation analytics
                        // entry with the code. It then sends the entry under the same key, after
                        // the flags set above.
                        analytics.update(EventKey(AnalyticsEvent.Pronunciation::class, null)) { analyticsEvent ->
                            analyticsEvent.copy(errorCode = speechState.code)
                        }
                        analytics.send(EventKey(AnalyticsEvent.Pronunciation::class, null))
                    }
                    is ExerciseState.Active -> {
                        // A new recording clears the previous answer, so exerciseIdIfFilled falls
                        // back to null until the next Success or Error.
                        srResult.value = null
                    }
                    else -> {}
                }
            }
        }

        // Pronunciation event handling (touch / record)
        viewModelScope.launch {
            // flatMapLatest re-subscribes to event on every state change. Because event replays
            // its last value, that event is delivered again, now paired with the new state.
            // A record request replayed to the recording it started is let go (isIgnoredAudioPair).
            val pairs = state.flatMapLatest { viewState -> flow<Any> { event.collect(MappedFlowCollector(this, viewState)) } }
            // pairs holds whatever MappedFlowCollector emits for each state, and
            // FilteredFlowCollector decides what passes. The cast below relies on every passing
            // item being a state and event pair.
            flow<Any> { pairs.collect(FilteredFlowCollector(this)) }
                .map { @Suppress("UNCHECKED_CAST") (it as Pair<PronunciationState, PronunciationEvent>) }
                .collect { (viewState, pronunciationEvent) ->
                    when (pronunciationEvent) {
                        is PronunciationEvent.Touch -> handleViewState(viewState, pronunciationEvent.touchEvent)
                        // Record runs in its own coroutine, so this collector can take the next
                        // event without waiting for the recording to start.
                        PronunciationEvent.Record -> {
                            viewModelScope.launch {
                                // The state checked is the one paired with the event, not a fresh
                                // read. Playback is stopped first so the player and the recognizer
                                // do not run together.
                                if (viewState == PronunciationState.AUDIO_PLAYBACK) {
                                    audioPlayerViewModel.stop()
                                }
                                speechRecognizerAdapter.startRecording()
                            }
                        }
                    }
                }
        }

        // Touches of the record button, paired with the previous one
        viewModelScope.launch {
            // ActionDown is dropped while the permission is denied, so no gesture can start; other
            // actions still pass. Each pair from pairWithPrevious is kept only if its current item
            // is non-null, then turned into a gesture by touchGestureOf.
            recordButtonTouchEvent
                .filterNot { event ->
                    event is TouchAction.ActionDown && permissionRequester.check().isDenied()
                }
                .pairWithPrevious()
                .filter { (_, current) -> current != null }
                .collect { pair ->
                    event.tryEmit(PronunciationEvent.Touch(touchGestureOf(pair)))
                }
        }
    }

    /**
     * DENIED and DENIED_PERMANENTLY show the blocker, and any other state hides it. GRANTED also
     * queues a Record event; emit can suspend, so it runs in a launched coroutine.
     */
    override fun onPermissionStateChanged(permissionState: PermissionState) {
        _shouldShowBlockerView.update {
            permissionState == PermissionState.DENIED || permissionState == PermissionState.DENIED_PERMANENTLY
        }
        if (permissionState == PermissionState.GRANTED) {
            viewModelScope.launch {
                event.emit(PronunciationEvent.Record)
            }
        }
    }

    /**
     * Suspends until an exercise has loaded, reading the first non-null one twice. The short audio
     * is used when present; otherwise the full audio is used.
     */
    override suspend fun getAudio(): Audio {
        // Return short audio if available, otherwise full audio
        val shortAudio = exercise.filterNotNull().first().expression.shortAudio
        return shortAudio ?: exercise.filterNotNull().first().expression.audio
    }

    /**
     * Only the speech recognizer is released here; the player and collectors are left to the view
     * model scope.
     */
    override fun destroy() {
        speechRecognizerAdapter.destroy()
    }

    /**
     * The running evaluation. A new request cancels it so only one evaluation writes the state at
     * a time.
     */
    private var evaluationJob: Job? = null

    /**
     * The answer is read once, when the request is made, with null turned into "". take(1)
     * evaluates only the first lesson id and exercise pair. Loading is emitted first, then a
     * Success or whatever handleErrors produces. Its retry calls this method again, which cancels
     * the current job. Every result, Loading included, goes to mutableEvaluationState.
     */
    override fun onEvaluationRequested() {
        evaluationJob?.cancel()
        evaluationJob = viewModelScope.launch {
            val recognizedText = srResult.value.orEmpty()
            combine(lessonId.filterNotNull(), exercise.filterNotNull()) { id, exercise ->
                ExerciseWithPronunciationSolution(
                    lessonId = id,
                    exerciseId = exercise.id,
                    sessionId = exercise.sessionId,
                    answer = recognizedText,
                )
            }.take(1)
                .flatMapLatest { solution ->
                    exerciseRepository.evaluate(solution)
                }
                .map<PronunciationEvaluation, ExerciseResult<PronunciationEvaluation>> { ExerciseResult.Success(it) }
                .onStart { emit(ExerciseResult.Loading()) }
                .handleErrors { onRetry { onEvaluationRequested() } }
                .onEach { evaluationResult ->
                    evaluationResult.data?.let { evaluation ->
                        vibrator.vibrate(
                            if (evaluation.hasTrophy) {
                                // Chosen only for results that carry data. A trophy gives the
                                // success pattern; any other evaluation gives the failure pattern.
                                SuccessVibration
                            } else {
                                FailureVibration
                            },
                        )
                    }

                    // A failed evaluation switches to the OpenAI engine unless the Android engine is required
                    val evaluation = evaluationResult.data
                    // Only a non-trophy evaluation changes the mode, and only when the current
                    // expression does not require the Android engine.
                    if (evaluation != null && !evaluation.hasTrophy) {
                        if (expression.filterNotNull().first().srMode != SrMode.USE_ANDROID_ENGINE) {
                            speechRecognizerAdapter.setSrMode(SrMode.USE_OPEN_AI_ENGINE)
                        }
                    }

                    // Loading is skipped here. Each later result is logged with the text captured
                    // when the request was made, then sent.
                    if (evaluationResult !is ExerciseResult.Loading) {
                        analytics.update(EventKey(AnalyticsEvent.Pronunciation::class, null)) { analyticsEvent ->
                            analyticsEvent.copy(recognizedText = recognizedText, evaluation = evaluationResult)
                        }
                        analytics.send(EventKey(AnalyticsEvent.Pronunciation::class, null))
                    }
                }
                .collect { evaluationResult ->
                    mutableEvaluationState.value = evaluationResult
                }
        }
    }

    /**
     * Forwards touch events on the record button unless the speech recognizer is idle.
     */
    override fun onTouchEvent(touchEvent: TouchAction) {
        // While the recognizer reports Idle, touches are dropped entirely. In Loading, Active,
        // Error or Success they are forwarded.
        if ((speechRecognizerState.value as? ExerciseState) == ExerciseState.Idle) {
            return
        }
        recordButtonTouchEvent.tryEmit(touchEvent)
    }

    /**
     * Clearing both makes exerciseIdIfFilled null. It also lets the next Success store its text
     * again, since the Success branch writes only while no evaluation exists.
     */
    override fun onNextClicked() {
        srResult.value = null
        mutableEvaluationState.value = null
    }

    /**
     * Routes a record button touch according to the current pronunciation state:
     *
     * - **IDLE**: sends [PronunciationAction.Idle]
     * - **RECORDING**: passes the touch to the speech recognizer adapter
     * - **AUDIO_PLAYBACK**: stops playback and sends [PronunciationAction.Idle]
     */
    private fun handleViewState(
        viewState: PronunciationState,
        touchAction: TouchGesture?,
    ) {
        // The gesture may be null; in RECORDING it goes to the adapter unchanged. The other states
        // ignore the gesture itself.
        when (viewState) {
            PronunciationState.IDLE -> {
                actions.send(PronunciationAction.Idle)
            }
            PronunciationState.RECORDING -> {
                speechRecognizerAdapter.handleTouch(touchAction)
            }
            PronunciationState.AUDIO_PLAYBACK -> {
                audioPlayerViewModel.stop()
                actions.send(PronunciationAction.Idle)
            }
        }
    }

    /**
     * Only the recognizer is told to cancel. srResult changes only when the recognizer later
     * reports a new state.
     */
    override fun cancelRecording() {
        speechRecognizerAdapter.cancel()
    }

    private fun syncPlaybackWithSpeechState(state: ExerciseState) {
        // Playback is disabled only while the recognizer is Active. Every other state, Error and
        // Loading included, enables it again.
        audioPlayerViewModel.setPlaybackEnabled(state !is ExerciseState.Active)
    }
}
