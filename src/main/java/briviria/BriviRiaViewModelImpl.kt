/*
 * Runs a single-choice exercise: the user taps one answer, the selection and the latest evaluation
 * are combined into the display list, and an evaluation request sends the chosen answer to the
 * repository. onAnswerSelected writes the selection. onEvaluationRequested reads it, so a
 * selection must exist before evaluation is requested. Each evaluation result is written to
 * mutableEvaluation, which feeds back into answers and stops later taps from changing the
 * selection.
 */
package briviria

import crash.CrashReporter
import app.elviren.AnswerItem
import app.elviren.AnswerState
import app.elviren.AnswerStateFactory
import auth.state.ExerciseResult
import com.belriria.student.model.learning.exercise.BriviRiaExercise
import feature.exercise.common.BaseExerciseViewModel
import exercise.request.EvaluationRequest
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import vibration.VibrationPattern.INCORRECT as ErrorVibration
import vibration.VibrationPattern.SELECTION as SelectionVibration
import vibration.VibrationPattern.CORRECT as SuccessVibration
import vibration.Vibrator
import user.repository.UserRepository
import exercise.answer.PotentialAnswer
import audio.AudioInfo
import exercise.evaluation.ExerciseAnswer
import exercise.repository.ExerciseRepository
import androidx.lifecycle.viewModelScope

class BriviRiaViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<BriviRiaExercise, AudioInfo>(
    crashlytics = crashlytics,
    userRepository = userRepository,
    exerciseRepository = exerciseRepository,
    coroutineContext = coroutineContext
), BriviRiaViewModel {

    /**
     * Null until the first accepted tap; only onAnswerSelected writes it.
     */
    private val _selectedAnswerId: MutableStateFlow<Long?> = MutableStateFlow(null)
    val selectedAnswerId: StateFlow<Long?> = _selectedAnswerId.asStateFlow()

    /**
     * Rebuilt whenever the exercise, the selection or the evaluation changes, and stays an empty
     * list until a non-null exercise arrives. audioInfo is null while evaluation is null.
     */
    override val answers: StateFlow<List<AnswerItem>> =
        combine(exercise.filterNotNull(), selectedAnswerId, evaluation) { exercise, selectedAnswerId, evaluation ->
            val audioInfo = evaluation?.data
            exercise.potentialAnswers.map { answer ->
                AnswerItem(
                    state = AnswerStateFactory.create(
                        currentAnswerId = answer.id,
                        selectedAnswerId = selectedAnswerId,
                        audioInfo = audioInfo,
                        defaultState = AnswerState.DEFAULT_WHITE
                    ),
                    answer = PotentialAnswer(answer.text, answer.id, false)
                )
            }
        }
            .stateIn(viewModelScope, sharingStarted, emptyList())

    // Holds the exercise id only once an answer has been selected.
    override val exerciseIdIfFilled: StateFlow<Long?> = combine(
        exercise.filterNotNull(), selectedAnswerId.filterNotNull()
    ) { exercise, _ -> exercise.id }.stateIn(viewModelScope, sharingStarted, null)

    override fun onAnswerSelected(answerId: Long) {
        // Each tap starts its own coroutine. Once an evaluation is a DraggableTextState, filterNot
        // holds every later tap's coroutine suspended, so nothing is written.
        viewModelScope.launch {
            // The selection is written once, unless the answer is already evaluated: after a
            // result arrives, taps leave the selection unchanged.
            evaluation
                .filterNot { it is ExerciseResult.DraggableTextState<*> }
                .take(1)
                .collectLatest {
                    // The selection vibration fires only together with an accepted selection
                    // write.
                    _selectedAnswerId.value = answerId
                    vibrator.vibrate(SelectionVibration)
                }
        }
    }

    override fun onEvaluationRequested() {
        launchEvaluation {
            // first throws NoSuchElementException when no answer id equals the current selection,
            // for example while the selection is still null. transformLatest cancels an evaluate
            // call that is still running if the exercise emits again.
            val flow = exercise.filterNotNull().map { exercise ->
                exercise.potentialAnswers.first { it.id == selectedAnswerId.value }
            }.transformLatest { selectedAnswer ->
                emitAll(
                    exerciseRepository.evaluate(
                        request = EvaluationRequest(
                            lessonId = lessonId.value!!,
                            exerciseId = exercise.value!!.id,
                            exerciseSessionId = exercise.value!!.sessionId,
                            exerciseAnswers = listOf(
                                ExerciseAnswer(
                                    elementId = -1,
                                    answerId = selectedAnswer.id
                                )
                            )
                        )
                    )
                )
            }.map<AudioInfo, ExerciseResult<AudioInfo>> { ExerciseResult.DraggableTextState(it) }
                .onStart {
                    // Loading is emitted before any repository result, so the UI sees a pending
                    // state straight away.
                    emit(ExerciseResult.Loading())
                }
            flow.processErrors().collect {
                // Every result is stored, Loading included. A DraggableTextState stored here also
                // locks the selection against further taps.
                mutableEvaluation.value = it
                // Vibrates only for results that carry data, choosing the pattern from isCorrect.
                it.data?.run {
                    vibrator.vibrate(if (isCorrect) SuccessVibration else ErrorVibration)
                }
            }
        }
    }
}
