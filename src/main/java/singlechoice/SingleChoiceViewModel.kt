package singlechoice

import com.belriria.student.feature.dashboard.learning.exercise.single_choice.SingleChoiceExercise
import feature.exercise.common.ExerciseViewModel
import exercisestate.ExerciseState
import kotlinx.coroutines.flow.StateFlow

interface SingleChoiceViewModel : ExerciseViewModel<SingleChoiceExercise, ExerciseState> {
    /**
     * Questions to show. As a StateFlow it always holds a current list for collectors.
     */
    val questionItems: StateFlow<List<QuestionItem>>
    fun selectAnswer(questionId: Long, answerId: Long)
}
