package calrorel.viewmodel

import audio.AudioInfo
import auth.state.TouchPoint
import com.belriria.student.model.learning.exercise.CalroRelExercise
import exercise.answer.PotentialAnswer
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.StateFlow

/** Tap, for each question, its place on the picture (CalroRel). */
interface CalroRelViewModel : ExerciseViewModel<CalroRelExercise, AudioInfo> {
    /** The question being answered. */
    val activePotentialAnswer: StateFlow<PotentialAnswer?>

    /** Each question's evaluation, once evaluated. */
    val evaluatedGraphicalOptions: StateFlow<List<AudioInfo.EvaluatedItem>?>

    fun onTouch(point: TouchPoint)
    fun jumpToNextExpression()
}
