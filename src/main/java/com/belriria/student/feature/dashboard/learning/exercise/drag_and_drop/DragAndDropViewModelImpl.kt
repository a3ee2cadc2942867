/*
 * Runs one drag-and-drop exercise. It builds a DragAndDropModel from the exercise's potential
 * answers and exposes that model's target and source lists as state flows. UI drag events are
 * turned into model changes, but only while the exercise has not been evaluated. On an evaluation
 * request it sends the current target order through exerciseRepository and stores each resulting
 * state in mutableEvaluation. On success it marks the target items and vibrates. The shared model
 * flow is the single source that the event handling and the evaluation both read with first().
 */
package com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop

import crash.CrashReporter
import androidx.lifecycle.viewModelScope
import audioplayer.PlayerViewModel as AudioPlayerViewModel
import feature.exercise.common.BaseExerciseViewModel
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.DragAndDropExercise
import draganddrop.DragAndDropModelFactory
import draganddrop.DragAndDropViewModel
import exercise.ItemKind as AnswerResult
import exercise.SourceItem as DragOption
import exercise.TargetItem as SolvingFieldItem
import dragdrop.model.DragAndDropModel
import auth.state.ExerciseResult as EvaluationState
import exercise.repository.ExerciseRepository
import vibration.VibrationPattern.INCORRECT as ErrorVibration
import vibration.VibrationPattern.CORRECT as SuccessVibration
import vibration.VibrationPattern.TAP as TickVibration
import vibration.Vibrator as VibrationHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import exercise.request.EvaluationRequest as DragAndDropEvaluationRequest
import audio.AudioInfo as DragAndDropResult
import settings.AppSettingsRepository
import user.repository.UserRepository
import kotlin.coroutines.CoroutineContext

class DragAndDropViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    private val dragAndDropModelFactory: DragAndDropModelFactory,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: AudioPlayerViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val vibrator: VibrationHelper
) : BaseExerciseViewModel<DragAndDropExercise, DragAndDropResult>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext,
    audioPlayerViewModel,
    appSettingsRepository
), DragAndDropViewModel, AudioPlayerViewModel by audioPlayerViewModel {
    /**
     * Each non-null exercise emission creates a fresh model, sized from exercise.value rather than
     * the lambda argument. Because the flow starts eagerly and replays one value, first() returns
     * the latest model, or suspends until an exercise has arrived.
     */
    private val model: SharedFlow<DragAndDropModel> = exercise.filterNotNull().map {
        dragAndDropModelFactory.create(
            viewModelScope,
            exercise.value?.potentialAnswers ?: emptyList()
        )
    }.shareIn(
        viewModelScope,
        SharingStarted.Eagerly,
        1
    )
    /**
     * flatMapLatest switches to the new model's target list whenever the model is replaced. Until
     * then the list is empty.
     */
    override val itemsInSolvingField: StateFlow<List<SolvingFieldItem>> =
        model.flatMapLatest { it.targetList }
            .stateIn(
                viewModelScope,
                sharingStarted,
                emptyList()
            )
    override val dragOptions: StateFlow<List<DragOption>> =
        model.flatMapLatest { it.sourceList }
            .stateIn(
                viewModelScope,
                sharingStarted,
                emptyList()
            )
    /**
     * Yields the exercise id only when the solving field holds as many items as there are
     * potential answers. For example, with 4 potential answers, 3 placed items give null and 4
     * give the id.
     */
    override val exerciseIdIfFilled: StateFlow<Long?> =
        combine(exercise.filterNotNull(), itemsInSolvingField) { currentExercise, createdAnswer ->
            if (
                createdAnswer.size == (exercise.value?.potentialAnswers ?: emptyList()).size
            ) currentExercise.id else null
        }.stateIn(
            viewModelScope,
            sharingStarted,
            null
        )
    private var changePlaceholderJob: Job? = null
    /**
     * True when no placeholder job has started or the last one has finished. Each job stays active
     * for 300 ms after its move, so a PlaceholderChanged event that arrives inside that window is
     * dropped.
     */
    private val isPlaceholderChangeIdle: Boolean
        get() = changePlaceholderJob?.isCompleted ?: true

    /**
     * Suspends until the first non-null exercise and returns its audio, which may be null.
     */
    override suspend fun awaitEvaluation(): Audio? {
        return exercise.filterNotNull().first().audio
    }

    override fun onDragAndDropEvent(event: DragAndDropEvent) {
        viewModelScope.launch {
            val state = evaluation.first()
            // Once an evaluation state exists and is not a LinkableTextState, every drag event is
            // ignored, so the arrangement cannot change during or after evaluation.
            if (state != null && state !is EvaluationState.LinkableTextState) return@launch
            val model = this@DragAndDropViewModelImpl.model.first()
            when (event) {
                is DragAndDropEvent.DragCancelled -> {
                    // Cancelling clears placeholders and resets the selection, using -1 to mean no
                    // index.
                    model.removePlaceholders()
                    model.setSelection(-1, false)
                }
                is DragAndDropEvent.DragStarted -> {
                    // The dragged item is selected first, and then a placeholder is inserted at
                    // the same index.
                    model.setSelection(event.index, true)
                    model.insertPlaceholder(event.index)
                }
                is DragAndDropEvent.OptionMoved -> model.changePlaceholderPositionInTargetList(event.from, event.to)
                is DragAndDropEvent.ItemMoved -> model.moveTargetItem(event.from, event.to)
                // Placeholder changes are throttled: a new one is applied only after the previous delay has passed.
                is DragAndDropEvent.PlaceholderChanged -> if (isPlaceholderChangeIdle) {
                    changePlaceholderJob = viewModelScope.launch {
                        model.moveTargetItem(event.from, event.to)
                        delay(300L)
                    }
                }

                is DragAndDropEvent.DragEnded -> model.clearPlaceholder()
                is DragAndDropEvent.OptionAdded -> {
                    // Adding and removing items both give the same tap vibration.
                    model.selectSourceItem(event.index)
                    vibrator.vibrate(TickVibration)
                }

                is DragAndDropEvent.ItemRemoved -> {
                    model.removeTargetItem(event.index)
                    vibrator.vibrate(TickVibration)
                }
            }
        }
    }

    override fun onEvaluationRequested() {
        // Playback is paused before evaluation starts.
        audioPlayerViewModel.pause()
        // combine waits for a lesson id, an exercise and a non-empty solving field, and take(1)
        // builds exactly one request from the first snapshot that has all three. An empty field
        // therefore blocks the request until something is placed. Items are keyed by position, so
        // [a, b] becomes {0 to a, 1 to b}, each rebuilt with a false flag. Loading(0) is emitted
        // before the repository result.
        launchEvaluation(coroutineContext) {
            (
                combine(
                    lessonId.filterNotNull(),
                    exercise.filterNotNull(),
                    itemsInSolvingField.filter { it.isNotEmpty() }
                ) { lessonId, currentExercise, items ->
                    DragAndDropEvaluationRequest(
                        lessonId,
                        currentExercise.id,
                        currentExercise.sessionId,
                        items.mapIndexed { index, item ->
                            index.toLong() to DragOption(item.id, item.label, false)
                        }.toMap()
                    )
                }.take(1)
                    .flatMapLatest { exerciseRepository.evaluate(it) }
                    .map<DragAndDropResult, EvaluationState<DragAndDropResult>> { EvaluationState.DraggableTextState(it) }
                    .onStart { emit(EvaluationState.Loading(0)) }
            ).processErrors().collect { state ->
                mutableEvaluation.value = state
                // Every state is published, but only Success goes on to update the model and
                // vibrate.
                if (state !is EvaluationState.Success) return@collect
                val dragAndDropModel = model.first()
                // A single correct or incorrect verdict is applied to the target state as a whole,
                // and the vibration pattern follows the same verdict.
                dragAndDropModel.updateTargetState(if (state.data.isCorrect) AnswerResult.CORRECT else AnswerResult.INCORRECT)
                vibrator.vibrate(if (state.data.isCorrect) SuccessVibration else ErrorVibration)
            }
        }
    }
}
