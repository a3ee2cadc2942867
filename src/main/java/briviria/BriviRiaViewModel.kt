/*
 * Adds the answer list and the selection callback that the fragment's rows call to the generic
 * exercise view model.
 */
package briviria

import app.elviren.AnswerItem
import audio.AudioInfo
import com.belriria.student.model.learning.exercise.BriviRiaExercise
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** Pick the one right answer (BriviRia). */
interface BriviRiaViewModel : ExerciseViewModel<BriviRiaExercise, AudioInfo> {
    val answers: StateFlow<List<AnswerItem>>
    fun onAnswerSelected(answerId: Long)
}
