/*
 * Runs a single-choice exercise shown next to a video. It loads the exercise's video into the
 * shared player, records the learner's chosen answer and sends that choice for evaluation. The
 * answer list is rebuilt from the exercise, the selection and the evaluation together, so a change
 * to any of them re-derives every item's state. Evaluation writes its progress and result into
 * mutableEvaluation, which then locks selection.
 */
package app.elviren

import androidx.lifecycle.viewModelScope
import exercise.answer.PotentialAnswer
import feature.exercise.common.BaseExerciseViewModel
import com.belriria.student.model.learning.exercise.ElviRenExercise
import crash.CrashReporter
import exercise.repository.ExerciseRepository
import exercise.evaluation.ExerciseAnswer as AnswerSelection
import audio.AudioInfo
import audio.AudioInfo as Evaluation
import vibration.VibrationPattern.CORRECT as CorrectVibration
import vibration.VibrationPattern.INCORRECT as IncorrectVibration
import vibration.VibrationPattern.SELECTION as SelectVibration
import vibration.Vibrator
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import youtube.player.YouTubePlayerActions
import youtube.player.YouTubePlayerViewModel
import exercise.request.EvaluationRequest
import auth.state.ExerciseResult as Resource
import user.repository.UserRepository

class ElviRenViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val youTubePlayerViewModel: YouTubePlayerViewModel,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<ElviRenExercise, Evaluation>(
    crashlytics = crashlytics,
    userRepository = userRepository,
    exerciseRepository = exerciseRepository,
    coroutineContext = coroutineContext
),
    ElviRenViewModel,
    // Player controls and state come from the shared YouTube player view model.
    YouTubePlayerActions by youTubePlayerViewModel {

    /**
     * Null until the first selectAnswer call, and nothing here sets it back to null.
     */
    private val _selectedAnswerId: MutableStateFlow<Long?> = MutableStateFlow(null)
    val selectedAnswerId: StateFlow<Long?> = _selectedAnswerId.asStateFlow()

    /**
     * Emits nothing until the exercise is non-null. A null evaluation gives a null audioInfo, and
     * each item's state comes from AnswerStateFactory given its id, the selected id, that value
     * and PLACED.
     */
    override val answers = combine(exercise.filterNotNull(), selectedAnswerId, evaluation) { exercise, selectedId, result ->
        val audioInfo = result?.data as AudioInfo?
        exercise.potentialAnswers.map {
            AnswerItem(
                state = AnswerStateFactory.create(it.id, selectedId, audioInfo, AnswerState.PLACED),
                answer = PotentialAnswer(it.text, it.id, false)
            )
        }
    }.stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Stays null until an answer is selected. It then reads exercise.value at that moment, so it
     * is null if the exercise has not loaded yet.
     */
    override val exerciseIdIfFilled = selectedAnswerId
        .filterNotNull()
        .map { exercise.value?.id }
        .stateIn(viewModelScope, sharingStarted, null)

    override fun onExerciseChanged(exercise: ElviRenExercise) {
        super.onExerciseChanged(exercise)
        // Runs after the base update so the player shows this exercise's video.
        youTubePlayerViewModel.setVideo(exercise.video)
    }

    override fun selectAnswer(answerId: Long) {
        // Once any evaluation value is stored, taps neither change the selection nor vibrate.
        if (mutableEvaluation.value == null) {
            _selectedAnswerId.value = answerId
            vibrator.vibrate(SelectVibration)
        }
    }

    override fun onEvaluationRequested() {
        youTubePlayerViewModel.pauseWhenPlaying()
        launchEvaluation(coroutineContext) {
            // combine waits until an answer, a lesson id and an exercise are all present, so no
            // request is built without a selection.
            combine(
                selectedAnswerId.filterNotNull(),
                lessonId.filterNotNull(),
                exercise.filterNotNull()
            ) { selectedId, lessonId, exercise ->
                EvaluationRequest(lessonId, exercise.id, exercise.sessionId, listOf(AnswerSelection(-1L, selectedId)))
            }
                // Only the first complete request is sent for evaluation.
                .take(1)
                .flatMapLatest {
                    exerciseRepository.evaluate(it)
                }
                .map<Evaluation, Resource<Evaluation>> { Resource.DraggableTextState(it) }
                .onStart { emit(Resource.Loading(0)) }
                .processErrors()
                .collect {
                    // Vibrates only when the value carries data with a non-null isCorrect: true
                    // gives the correct pattern and false the incorrect one. Loading or data-less
                    // values cause no vibration.
                    mutableEvaluation.value = it

                    val vibration = (it.data as Evaluation?)?.isCorrect?.let {
                        if (it) CorrectVibration else IncorrectVibration
                    }
                    vibration?.let { vibrator.vibrate(it) }
                }
        }
    }
}
