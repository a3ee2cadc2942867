/*
 * Runs a picture-based multiple-choice exercise. The flash card, answer list, title and image URL
 * are all derived from the exercise flow. A tap stores the chosen answer id, and
 * onEvaluationRequested sends it to the repository. Each result is written to mutableEvaluation,
 * which recolours the answers and locks further selection. Audio-player and expression behaviour
 * come from the delegated view models.
 */
package app.imagedescriptor

import androidx.lifecycle.viewModelScope
import app.elviren.AnswerState as AnswerColor
import app.elviren.AnswerItem
import app.elviren.AnswerStateFactory as AnswerItemFactory
import audioplayer.PlayerViewModel
import audioplayer.SlowAudioPlaybackStrategy
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import crash.CrashReporter
import audio.AudioInfo as Evaluation
import exercise.evaluation.ExerciseAnswer
import expression.ExpressionViewModel
import flashcard.FlashCardModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import auth.state.ExerciseResult
import model.ExerciseType
import exercise.answer.PotentialAnswer
import exercise.repository.ExerciseRepository
import exercise.request.EvaluationRequest
import settings.AppSettingsRepository
import user.repository.UserRepository
import vibration.VibrationPattern as VibrationEffect
import vibration.Vibrator
import feature.exercise.common.BaseExerciseViewModel
import kotlin.coroutines.CoroutineContext

class ImageDescriptorViewModelImpl<E : ImageDescriptorExercise>(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel,
    expressionViewModel: ExpressionViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val slowAudioPlaybackStrategy: SlowAudioPlaybackStrategy,
    private val vibrator: Vibrator
) : ImageDescriptorViewModel<E>,
    BaseExerciseViewModel<E, Evaluation>(
        crashlytics, userRepository, exerciseRepository, coroutineContext, audioPlayerViewModel, appSettingsRepository
    ), PlayerViewModel by audioPlayerViewModel, ExpressionViewModel by expressionViewModel {

    /**
     * Always false; the flow never changes, so the player never shows a seekbar.
     */
    override val showSeekbarForPlayer: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    /**
     * Stays null until the user picks an answer. While it is null, exerciseIdIfFilled and
     * onEvaluationRequested wait.
     */
    private val _selectedAnswerId = MutableStateFlow<Long?>(null)
    val selectedAnswerId = _selectedAnswerId.asStateFlow()

    /**
     * Emits only once both the exercise and its expression are non-null. For example, a
     * WHAT_IS_ON_THE_PICTURE_TRANSLATE exercise gets a hidden title and audioSupported = false.
     */
    override val flashCardModel = combine(
        exercise.filterNotNull(),
        expressionViewModel.expression.filterNotNull()
    ) { exercise, expression ->
        val exerciseTypes = listOf(
            ExerciseType.WHAT_IS_ON_THE_PICTURE,
            ExerciseType.WHAT_IS_ON_THE_PICTURE_TRANSLATE
        )
        val shouldHideCaption = exerciseTypes.contains(exercise.type)

        FlashCardModel(
            expression = expression,
            hideTitle = shouldHideCaption,
            hideDescription = false,
            audioSupported = exercise.type != ExerciseType.WHAT_IS_ON_THE_PICTURE_TRANSLATE,
        )
    }.stateIn(
        viewModelScope,
        sharingStarted,
        null
    )

    /**
     * Holds null until an answer is selected, then the exercise id for each later exercise.
     */
    override val exerciseIdIfFilled: StateFlow<Long?> = combine(
        exercise.filterNotNull(),
        selectedAnswerId.filterNotNull()
    ) { exercise, _ ->
        exercise.id
    }.stateIn(viewModelScope, sharingStarted, null)

    /**
     * Recomputed whenever the exercise, the selection or the evaluation changes. An exercise
     * without potentialAnswers yields an empty list.
     */
    override val answers = combine(
        exercise.filterNotNull(),
        selectedAnswerId,
        evaluation
    ) { exercise, selectedAnswerId, evaluation ->
        val answers = (exercise.potentialAnswers ?: return@combine listOf())

        // The plain let (not ?.let) runs even when there is no evaluation data yet. The factory
        // then receives null and can still produce pre-evaluation states.
        evaluation?.data.let{ eval ->
            answers.map { answer ->
                AnswerItem(
                    state = AnswerItemFactory.create(
                        currentAnswerId = answer.id,
                        selectedAnswerId = selectedAnswerId,
                        audioInfo = eval,
                        defaultState = AnswerColor.DEFAULT_WHITE
                    ),
                    // fresh copy of the answer, never marked as selected
                    PotentialAnswer(answer.text, answer.id, false)
                )
            }
        }
    }.stateIn(viewModelScope, sharingStarted, listOf())


    /**
     * Shows an empty string until the first exercise arrives.
     */
    override val title: StateFlow<String> = exercise.filterNotNull().map { ex ->
        ex.instructions
    }.stateIn(viewModelScope, sharingStarted, "")

    /**
     * Exercises with a null imageUrl produce no emission.
     */
    override val openQuestionImageUrl: Flow<String> = exercise.filterNotNull().mapNotNull { it.expression.imageUrl }

    init {
        // Started before the collector below, so the strategy is already attached when the first
        // expression audio plays.
        slowAudioPlaybackStrategy.start(viewModelScope, audioPlayerViewModel)

        viewModelScope.launch {
            // Every new exercise replaces the shown expression. Only the translate type plays its
            // audio automatically.
            exercise.filterNotNull().collect { ex ->
                expressionViewModel.setExpression(ex.expression)
                if (ex.type == ExerciseType.WHAT_IS_ON_THE_PICTURE_TRANSLATE) {
                    expressionViewModel.playExpressionAudio()
                }
            }
        }
    }

    /**
     * Suspends until an exercise with audio exists, then hands that audio to the slow-playback
     * strategy.
     */
    override fun onPlaybackButtonClicked() {
        viewModelScope.launch {
            fetchCurrentExpression()?.let { audio ->
                slowAudioPlaybackStrategy.onAudioPlaybackButtonClicked(audio)
            }
        }
    }

    override fun selectAnswer(id: Long) {
        // The Loading state is stored here as soon as evaluation starts, so selection is frozen
        // from the first request on, not only after the result arrives.
        if(mutableEvaluation.value == null) {
            _selectedAnswerId.value = id
            vibrator.vibrate(VibrationEffect.TAP)
        }
    }

    /**
     * Skips exercises whose expression has no audio and suspends until one with audio is emitted.
     */
    override suspend fun fetchCurrentExpression() = exercise
        .filterNotNull()
        .map { exercise -> exercise.expression.audio }
        .filterNotNull()
        .first()


    override fun onEvaluationRequested() {
        launchEvaluation(coroutineContext) {
            // Waits until lesson id, exercise and selected answer are all present. The value named
            // elapsedTime is the lesson id.
            combine(
                lessonId.filterNotNull(),
                exercise.filterNotNull(),
                selectedAnswerId.filterNotNull()
            ) { elapsedTime, exercise, selectedAnswerId ->
                EvaluationRequest(
                    lessonId = elapsedTime,
                    exerciseId = exercise.id,
                    exerciseSessionId = exercise.sessionId,
                    exerciseAnswers = listOf(ExerciseAnswer(-1, selectedAnswerId))
                )
            }.filterNotNull()
                .flatMapLatest {
                    // flatMapLatest cancels an in-flight evaluation if a newer request is
                    // combined.
                    exerciseRepository.evaluate(it)
                }
                .map<Evaluation, ExerciseResult<Evaluation>> {
                    // Wraps each repository result so it can sit in mutableEvaluation next to
                    // Loading and error states.
                    ExerciseResult.DraggableTextState(it)
                }
                .onStart {
                    // Emitted before any repository result, which immediately locks selectAnswer.
                    emit(ExerciseResult.Loading())
                }
                .processErrors()
                .collect {
                    // Feeds the answers flow, so the colours update for every state, including
                    // Loading.
                    mutableEvaluation.value = it
                    it.data?.let {
                        // Loading carries no data, so the device vibrates only for an actual
                        // result: CORRECT or INCORRECT.
                        vibrator.vibrate(if (it.isCorrect) VibrationEffect.CORRECT else VibrationEffect.INCORRECT)
                    }
                }
        }
    }
}
