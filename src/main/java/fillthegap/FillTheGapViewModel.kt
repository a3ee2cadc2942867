package fillthegap

import androidx.lifecycle.viewModelScope
import app.elviren.AnswerItem
import app.fillthegap.ExerciseMetaInfo
import app.elviren.AnswerState
import audio.AudioInfo
import audioplayer.PlayerViewModel
import auth.state.ExerciseResult
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.FillTheGapExercise
import crash.CrashReporter
import exercise.repository.ExerciseRepository
import exercise.request.EvaluationRequest
import feature.exercise.common.BaseExerciseViewModel
import gapmodel.BlanksModel
import gapmodel.GapAnswer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import settings.AppSettingsRepository
import user.repository.UserRepository
import vibration.VibrationPattern
import vibration.Vibrator
import youtube.player.YouTubePlayerActions
import youtube.player.YouTubePlayerViewModel

/**
 * Fill the gaps with the answer cards (the typed kind is exercise.blanks.BlanksViewModel): a tapped card goes
 * into the active gap and the next empty gap becomes active; a card is used once. Once every gap holds a card
 * the answers are sent like the typed kind's, each gap's card, and the evaluation marks the gaps and the cards.
 * The exercise's clip plays on its player, a video on the YouTube player.
 */
class FillTheGapViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val fillTheGapModelFactory: FillTheGapModelFactory,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val youTubePlayerViewModel: YouTubePlayerViewModel,
    private val vibrator: Vibrator,
) : BaseExerciseViewModel<FillTheGapExercise, AudioInfo>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext,
    audioPlayerViewModel,
    appSettingsRepository,
),
    PlayerViewModel by audioPlayerViewModel,
    YouTubePlayerActions by youTubePlayerViewModel {

    /** Whether a gap is taking cards (ACTIVE) or none is (IDLE: all filled, or evaluated). */
    enum class DragState { IDLE, ACTIVE }

    private val model: SharedFlow<BlanksModel> = exercise.filterNotNull()
        .map { fillTheGapModelFactory.create(viewModelScope, it.sourceText, true) }
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    private val selectedAnswerByGapIndex: StateFlow<Map<Long, GapAnswer>> = model
        .flatMapLatest { it.selectedAnswerByGapIndex }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** The text with the cards in its gaps. */
    val solvingFieldText: StateFlow<CharSequence?> = model
        .flatMapLatest { it.solvingFieldText }
        .stateIn(viewModelScope, sharingStarted, null)

    val dragState: StateFlow<DragState> = model
        .flatMapLatest { it.activeGapIndex }
        .map { if (it == null) DragState.IDLE else DragState.ACTIVE }
        .stateIn(viewModelScope, sharingStarted, DragState.IDLE)

    /** The cards' sheet: shown, expanded, until the answer is evaluated. */
    val meta: StateFlow<ExerciseMetaInfo> = evaluation
        .map { ExerciseMetaInfo(it == null || it is ExerciseResult.LinkableTextState, false, false, 0) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ExerciseMetaInfo(true, false, false, 0))

    /** The exercise's instructions, until the first card is placed. */
    val currentTip: StateFlow<String?> = combine(exercise, selectedAnswerByGapIndex) { exercise, answers ->
        exercise?.instructions?.takeIf { answers.isEmpty() }
    }.stateIn(viewModelScope, sharingStarted, null)

    /**
     * The cards: a placed card is drawn as placed; after the evaluation the cards of right gaps are CORRECT
     * and those of wrong gaps INCORRECT.
     */
    val answers: StateFlow<List<AnswerItem>> = combine(exercise, selectedAnswerByGapIndex, evaluation) { exercise, answers, result ->
        val correctByGap = result?.data?.items?.associate { it.id to it.correct }.orEmpty()
        exercise?.potentialAnswers.orEmpty().map { card ->
            val gap = answers.entries.firstOrNull { it.value.id == card.id }?.key
            val state = when {
                gap == null -> AnswerState.DEFAULT_WHITE
                correctByGap[gap] == true -> AnswerState.CORRECT
                correctByGap[gap] == false -> AnswerState.INCORRECT
                else -> AnswerState.PLACED
            }
            AnswerItem(state, card)
        }
    }.stateIn(viewModelScope, sharingStarted, emptyList())

    override val exerciseIdIfFilled: StateFlow<Long?> = combine(model.flatMapLatest { m ->
        m.selectedAnswerByGapIndex.map { it.size == m.count }
    }, exercise) { filled, exercise -> exercise?.id?.takeIf { filled } }
        .stateIn(viewModelScope, sharingStarted, null)

    init {
        viewModelScope.launch {
            exercise.filterNotNull().collect { exercise -> exercise.video?.let { setVideo(it) } }
        }
    }

    override suspend fun awaitEvaluation(): Audio? = exercise.filterNotNull().first().audio

    /** Puts [item]'s card into the active gap, unless it is placed already or the answer is evaluated. */
    fun onCardTapped(item: AnswerItem) {
        if (evaluation.value != null && evaluation.value !is ExerciseResult.LinkableTextState) return
        viewModelScope.launch {
            if (selectedAnswerByGapIndex.value.values.any { it.id == item.id }) return@launch
            model.first().selectAnswer(GapAnswer(item.answer.text, item.id, false))
        }
    }

    /** A recreated screen shows the same model: nothing is lost but the drag in progress. */
    fun onStateRestored() {
        audioPlayerViewModel.markAudioPlayerSet()
    }

    /** Both players pause. */
    override fun pause() {
        audioPlayerViewModel.pause()
        youTubePlayerViewModel.pause()
    }

    override fun onEvaluationRequested() {
        launchEvaluation(coroutineContext) {
            val exercise = exercise.filterNotNull().first()
            val request = EvaluationRequest(
                lessonId = lessonId.filterNotNull().first(),
                exerciseId = exercise.id,
                exerciseSessionId = exercise.sessionId,
                exerciseAnswers = selectedAnswerByGapIndex.value,
            )
            exerciseRepository.evaluate(request)
                .take(1)
                .map<AudioInfo, ExerciseResult<AudioInfo>> { ExerciseResult.DraggableTextState(it) }
                .onStart { emit(ExerciseResult.Loading(0)) }
                .processErrors()
                .collect { result ->
                    mutableEvaluation.value = result
                    if (result is ExerciseResult.DraggableTextState) {
                        model.first().setAnswers(result.value.items.associate { it.id to it.correct })
                        vibrator.vibrate(if (result.value.isCorrect) VibrationPattern.CORRECT else VibrationPattern.INCORRECT)
                    }
                }
        }
    }
}
