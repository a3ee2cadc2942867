/*
 * Collects one touch point per question of the loaded exercise, advances through the questions in
 * a loop, and sends a single evaluation request once every question has a point. Shared state runs
 * through the base class's exercise and evaluation flows plus the active index and the point map
 * held here. onTouch and jumpToNextExpression wait for the first non-null exercise, so they act
 * only after it has loaded. The evaluation result is written back through mutableEvaluation and
 * drives a correct or incorrect vibration.
 */
package calrorel.viewmodel

import androidx.lifecycle.viewModelScope
import auth.state.ExerciseResult
import auth.state.ExerciseResult.DraggableTextState
import auth.state.ExerciseResult.Loading
import auth.state.TouchPoint
import crash.CrashReporter
import vibration.VibrationPattern.INCORRECT as ErrorVibration
import vibration.VibrationPattern.CORRECT as SuccessVibration
import vibration.VibrationPattern.TAP as TapVibration
import vibration.Vibrator
import audio.AudioInfo as Evaluation
import exercise.request.EvaluationRequest
import com.belriria.student.model.learning.exercise.CalroRelExercise
import exercise.repository.ExerciseRepository
import feature.exercise.common.BaseExerciseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import user.repository.UserRepository
import kotlin.coroutines.CoroutineContext

class CalroRelViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val vibrator: Vibrator,
) : BaseExerciseViewModel<CalroRelExercise, Evaluation>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext
), CalroRelViewModel {

    /**
     * Kept so that onEvaluationRequested ignores a new request while the previous one is still
     * running.
     */
    private var evaluationJob: Job? = null

    private val _activeQuestionIndex = MutableStateFlow(0)
    val activeQuestionIndex = _activeQuestionIndex.asStateFlow()

    /**
     * Keyed by question id, so touching again on the same question replaces its earlier point
     * instead of adding another.
     */
    private val _selectedPointsByQuestionId = MutableStateFlow<Map<Long, TouchPoint>>(mapOf())
    val selectedPointsByQuestionId = _selectedPointsByQuestionId.asStateFlow()
    override val showCheckButton = MutableStateFlow(false).asStateFlow()

    /**
     * For example, 3 questions with 2 points emits null, and 3 points emits the exercise id.
     */
    override val exerciseIdIfFilled = combine(exercise.filterNotNull(), selectedPointsByQuestionId) { exercise, selectedPoints ->
        if (exercise.questions.size == selectedPoints.size) exercise.id else null
    }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    override val evaluatedGraphicalOptions = evaluation.filterIsInstance<DraggableTextState<Evaluation>>()
        .map { it.data.items }
        .stateIn(viewModelScope, sharingStarted, null)

    /**
     * The index only changes through the modulo in jumpToNextExpression, which keeps it below the
     * question count.
     */
    override val activePotentialAnswer =
        combine(exercise.filterNotNull(), activeQuestionIndex) { exercise, activeQuestionIndex ->
            exercise.questions[activeQuestionIndex]
        }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    override fun jumpToNextExpression() {
        viewModelScope.launch {
            val selectedPointsCount = selectedPointsByQuestionId.first().size
            val exerciseQuestionsCount = exercise.filterNotNull().first().questions.count()
            // For example, with 3 questions and 2 points, move to the next question, from the last
            // back to the first. Once every question has a point, request evaluation instead.
            if (selectedPointsCount != exerciseQuestionsCount) {
                _activeQuestionIndex.update { index -> (index + 1) % exerciseQuestionsCount }
            } else {
                onEvaluationRequested()
            }
            // The tap vibration runs whether the index moved or evaluation was requested.
            vibrator.vibrate(TapVibration)
        }
    }

    override fun onTouch(point: TouchPoint) {
        viewModelScope.launch {
            val questions = exercise.filterNotNull().first().questions
            // The point is stored against whichever question is active at the moment of the touch.
            val activeQuestionId = questions[activeQuestionIndex.first()].id

            _selectedPointsByQuestionId.update { it + Pair(activeQuestionId, point) }
        }
    }

    override fun onEvaluationRequested() {
        // An existing evaluated state means the answer was already graded, so the request is
        // ignored.
        if (evaluation.value is DraggableTextState<*>) return
        if (evaluationJob?.isActive == true) return

        evaluationJob = viewModelScope.launch(coroutineContext) {
            // Only the first complete request is sent: later points do not evaluate again.
            val exerciseResponse = combine(lessonId.filterNotNull(), exercise.filterNotNull(), selectedPointsByQuestionId) { lessonId, exercise, pointsByQuestionId ->
                EvaluationRequest(lessonId, exercise.id, exercise.sessionId, pointsByQuestionId)
            }.take(1).flatMapLatest { request ->
                exerciseRepository.evaluate(request)
            }

            (exerciseResponse
                .map { DraggableTextState(it) } as Flow<ExerciseResult<Evaluation>>)
                .onStart { emit(Loading()) }
                .processErrors()
                .collect {
                    // Every emission, Loading included, replaces the published evaluation.
                    mutableEvaluation.value = it
                    // Only results that carry data trigger the correct or incorrect vibration.
                    it.data?.run {
                        vibrator.vibrate(if (isCorrect) SuccessVibration else ErrorVibration)
                    }
                }
        }
    }
}
