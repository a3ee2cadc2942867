package feature.exercise.common

import androidx.lifecycle.viewModelScope
import audioplayer.PlayerViewModel
import auth.state.ExerciseResult
import base.BaseViewModel
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.Exercise
import crash.CrashReporter
import exercise.repository.ExerciseRepository
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import settings.AppSettingsRepository
import user.repository.UserRepository

/**
 * Base of the exercise view models: holds the lesson's exercise and the evaluation of its answer.
 * A failed evaluation becomes [ExerciseResult.LinkableTextState] (the answer may be changed and sent
 * again) and is handed to the view with a retry. Screens with an audio clip pass their player, which
 * gets the clip of [awaitEvaluation] when the exercise is shown.
 */
abstract class BaseExerciseViewModel<E : Exercise, R>(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    protected val exerciseRepository: ExerciseRepository,
    protected val coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel? = null,
    private val appSettingsRepository: AppSettingsRepository? = null,
) : BaseViewModel(crashlytics, userRepository), ExerciseViewModel<E, R> {

    private val mutableLessonId = MutableStateFlow<Long?>(null)
    override val lessonId: StateFlow<Long?> = mutableLessonId.asStateFlow()

    private val mutableExercise = MutableStateFlow<E?>(null)
    override val exercise: StateFlow<E?> = mutableExercise.asStateFlow()

    protected val mutableEvaluation = MutableStateFlow<ExerciseResult<R>?>(null)
    override val evaluation: StateFlow<ExerciseResult<R>?> = mutableEvaluation.asStateFlow()

    private var evaluationJob: Job? = null

    /** Runs an evaluation request in [context]: a newer request cancels the one still running, so asking twice evaluates once. */
    protected fun launchEvaluation(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit) {
        evaluationJob?.cancel()
        evaluationJob = viewModelScope.launch(context, block = block)
    }

    /** Shown until the answer is evaluated, and again after a failed evaluation. */
    override val showCheckButton: StateFlow<Boolean> =
        evaluation.map { it == null || it is ExerciseResult.LinkableTextState }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    override fun loadExercise(lessonId: Long, exerciseId: Long) {
        mutableLessonId.value = lessonId
        viewModelScope.launch(coroutineContext) {
            flow { emit(exerciseRepository.getExercise(lessonId, exerciseId)) }
                .handleErrors { onRetry { loadExercise(lessonId, exerciseId) } }
                .collect {
                    @Suppress("UNCHECKED_CAST")
                    onExerciseChanged(it as E)
                }
        }
    }

    /** Shows [exercise] with no evaluation yet; subclasses add what a new exercise needs. */
    open fun onExerciseChanged(exercise: E) {
        mutableEvaluation.value = null
        mutableExercise.value = exercise
        audioPlayerViewModel?.let { player ->
            viewModelScope.launch { awaitEvaluation()?.let { player.loadAudio(it, false) } }
        }
    }

    /** The exercise's audio clip for the player, if it has one. */
    open suspend fun awaitEvaluation(): Audio? = getAudio()

    /** The exercise's audio clip, as the pronunciation exercise names it. */
    open suspend fun getAudio(): Audio? = null

    /** The evaluation, under the names the pronunciation exercise gives it. */
    protected val mutableEvaluationState get() = mutableEvaluation
    protected val evaluationStateFlow get() = evaluation

    /** A failed evaluation: [ExerciseResult.LinkableTextState], and the error to the view with a retry. */
    protected fun <T> Flow<ExerciseResult<T>>.processErrors(): Flow<ExerciseResult<T>> = catch { error ->
        emit(ExerciseResult.LinkableTextState(error))
        handleError(error) { onEvaluationRequested() }
    }
}

/** The same base, as the pronunciation exercise names it. */
typealias AbstractExerciseViewModel<E, R> = BaseExerciseViewModel<E, R>
