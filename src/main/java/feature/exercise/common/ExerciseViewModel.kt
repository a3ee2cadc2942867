package feature.exercise.common

import auth.state.ExerciseResult
import base.BaseView
import com.belriria.student.model.learning.exercise.Exercise
import kotlinx.coroutines.flow.StateFlow

/**
 * What every exercise screen offers the lesson player: the exercise of the lesson, whether it is
 * filled in (the exercise's id once it is, else null), the check button, and the evaluation of R.
 */
interface ExerciseViewModel<E : Exercise, R> : BaseView {
    val lessonId: StateFlow<Long?>
    val exercise: StateFlow<E?>
    val evaluation: StateFlow<ExerciseResult<R>?>
    val exerciseIdIfFilled: StateFlow<Long?>
    val showCheckButton: StateFlow<Boolean>

    /** Loads the exercise [exerciseId] of lesson [lessonId] from the backend. */
    fun loadExercise(lessonId: Long, exerciseId: Long)

    /** Sends the answer for evaluation (the check button). */
    fun onEvaluationRequested()
}
