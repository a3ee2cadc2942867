/*
 * Extends the shared exercise view model with per-question items and a callback that reports which
 * answer was picked for which question.
 */
package singlechoice

import com.belriria.student.feature.dashboard.learning.exercise.single_choice.SingleChoiceExercise
import feature.exercise.common.ExerciseViewModel
import audio.AudioInfo as ExerciseState
import kotlinx.coroutines.flow.StateFlow

interface SingleChoiceViewModel : ExerciseViewModel<SingleChoiceExercise, ExerciseState> {
    val questionItems: StateFlow<List<QuestionItem>>
    fun onAnswerSelectedForQuestion(questionId: Long, answerId: Long)
}
