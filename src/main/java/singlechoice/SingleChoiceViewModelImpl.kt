/*
 * Drives a single-choice exercise screen. It merges the loaded exercise, the user's picks and the
 * latest evaluation result into display items, records new picks, and sends the picks for
 * evaluation. All picks live in one map from question id to answer id, and both the question items
 * and the filled-exercise id are derived from that map. Evaluation pauses the audio, publishes a
 * loading state and then results into the shared evaluation state, and vibrates according to
 * correctness.
 */
package singlechoice

import settings.AppSettingsRepository
import exercise.repository.ExerciseRepository
import user.repository.UserRepository
import auth.state.ExerciseResult
import audio.AudioInfo as Evaluation
import exercise.evaluation.ExerciseAnswer as AnswerIdPair
import exercise.request.EvaluationRequest as SingleChoiceEvaluationRequest
import audioplayer.PlayerViewModel
import app.elviren.AnswerItem
import app.elviren.AnswerState
import feature.exercise.common.BaseExerciseViewModel
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.MultipleChoiceListeningExercise
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.MultipleChoiceReadingExercise
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.SingleChoiceExercise
import com.belriria.student.model.learning.exercise.Audio
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import vibration.VibrationPattern.CORRECT as CorrectAnswerVibration
import vibration.VibrationPattern.SELECTION as SelectionVibration
import vibration.Vibrator
import vibration.VibrationPattern.INCORRECT as WrongAnswerVibration
import kotlin.coroutines.CoroutineContext
import singlechoice.SingleChoiceViewModel
import crash.CrashReporter

internal class SingleChoiceViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel,
    appSettingsRepository: AppSettingsRepository,
    private val vibrator: Vibrator
) : BaseExerciseViewModel<SingleChoiceExercise, Evaluation>(
    crashlytics,
    userRepository,
    exerciseRepository,
    coroutineContext,
    audioPlayerViewModel,
    appSettingsRepository
), SingleChoiceViewModel, PlayerViewModel by audioPlayerViewModel {

    /**
     * Holds at most one answer per question, so a new pick for a question replaces its earlier
     * pick.
     */
    private val _selectedAnswerIdsByQuestionId =
        MutableStateFlow<Map<Long, Long>>(emptyMap())

    private val selectedAnswerIdsByQuestionId = _selectedAnswerIdsByQuestionId.asStateFlow()

    private val questions = combine(
        exercise.filterNotNull(),
        selectedAnswerIdsByQuestionId,
        evaluation
    ) { exercise, selectedAnswers, evaluationResult ->
        val evaluation = evaluationResult?.data
        exercise.questions.map { question ->
            val answers = question.answers.map { answer ->
                val isSelected = selectedAnswers[question.id] == answer.id
                // Unselected answers stay PLACED whatever the evaluation says. The selected answer
                // is SELECTED until evaluation data exists, then CORRECT or INCORRECT. For
                // example, if question 7 has answer 3 picked and its evaluation item is correct,
                // answer 3 shows CORRECT and the rest show PLACED.
                val state = when {
                    !isSelected -> AnswerState.PLACED
                    evaluation == null -> AnswerState.SELECTED
                    else -> {
                        val questionEvaluation = evaluation.items.find { it.id == question.id }
                        // If no evaluation item matches the question, the comparison with true
                        // fails and the answer shows INCORRECT.
                        if (questionEvaluation?.let { it.correct } == true) {
                            AnswerState.CORRECT
                        } else {
                            AnswerState.INCORRECT
                        }
                    }
                }
                AnswerItem(state, answer)
            }
            // Multiple-choice reading and listening exercises lay out their answers in one column,
            // and every other kind uses two.
            QuestionItem(
                id = question.id,
                question = question.question,
                answers = answers,
                answerColumns = if (exercise is MultipleChoiceReadingExercise || exercise is MultipleChoiceListeningExercise) 1 else 2
            )
        }
    }.stateIn(viewModelScope, sharingStarted, listOf())

    override val questionItems: StateFlow<List<QuestionItem>>
        get() = questions

    override fun onAnswerSelectedForQuestion(questionId: Long, answerId: Long) {
        // The coroutine stays suspended while the evaluation is in any other state, so the pick
        // waits until the state changes. Collection ends after the first matching value.
        viewModelScope.launch {
            // The selection is applied once, as soon as there is no evaluation or it is a LinkableTextState
            evaluation
                .filter { value -> value == null || value is ExerciseResult.LinkableTextState }
                .take(1)
                .collectLatest {
                    // Adding the pair to the map overwrites any earlier answer for the same
                    // question id.
                    _selectedAnswerIdsByQuestionId.update { it + (questionId to answerId) }
                    vibrator.vibrate(SelectionVibration)
                }
        }
    }

    override fun onEvaluationRequested() {
        // Playback is paused before the request is sent.
        audioPlayerViewModel.pause()
        launchEvaluation(coroutineContext) {
            val request = buildEvaluationRequest()
            // The Loading(0) value is emitted before any repository result. Each value collected
            // replaces the shared evaluation state, and the questions flow recomputes the answer
            // states from it.
            exerciseRepository.evaluate(request)
                .map<Evaluation, ExerciseResult<Evaluation>> { ExerciseResult.DraggableTextState(it) }
                .onStart { emit(ExerciseResult.Loading(0)) }
                .processErrors()
                .collect { value ->
                    mutableEvaluation.value = value
                    val result = value.data
                    // Only values that carry data trigger a correct or wrong vibration.
                    if (result != null)
                        vibrator.vibrate(if (result.isCorrect) CorrectAnswerVibration else WrongAnswerVibration)
                }
        }
    }

    // Answers are sent in the order of the questions
    private suspend fun buildEvaluationRequest(): SingleChoiceEvaluationRequest<List<AnswerIdPair>> {
        // The question order is taken from the current question items. An elementId that is not
        // among them gets index -1 and sorts first.
        val questionIds = questions.value.map { it.id }
        // Both the lesson id and the exercise must already be loaded, otherwise these non-null
        // assertions throw.
        val currentLessonId = lessonId.value!!
        val exerciseId = exercise.value!!.id
        val sessionId = exercise.value!!.sessionId
        // For example, with questions [5, 9] and picks {9→2, 5→1}, the answers are sent with 5
        // before 9.
        val answers = _selectedAnswerIdsByQuestionId.first().map { entry ->
            AnswerIdPair(
                entry.key,
                entry.value
            )
        }.sortedBy { questionIds.indexOf(it.elementId) }
        return SingleChoiceEvaluationRequest(currentLessonId, exerciseId, sessionId, answers)
    }

    override suspend fun awaitEvaluation(): Audio? {
        // Suspends until an exercise is loaded, then returns that exercise's audio.
        return exercise.filterNotNull().first().audio
    }

    private fun getExerciseIfIfAllAnswersFilled(
        exercise: SingleChoiceExercise,
        selectedAnswers: Map<Long, Long>
    ): Long? {
        // Returns the exercise id only when every question has a pick. An exercise with no
        // questions counts as filled.
        return if ((exercise.questions).all { selectedAnswers.containsKey(it.id) }) exercise.id else null
    }

    /**
     * Stays null until every question of the loaded exercise has an answer picked.
     */
    override val exerciseIdIfFilled =
        exercise.filterNotNull().combine(selectedAnswerIdsByQuestionId, ::getExerciseIfIfAllAnswersFilled)
            .stateIn(viewModelScope, sharingStarted, null)
}
