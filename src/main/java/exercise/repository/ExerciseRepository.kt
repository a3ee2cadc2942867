package exercise.repository

import audio.AudioInfo
import com.belriria.student.model.learning.exercise.Exercise
import dragdrop.model.ExerciseWithPronunciationSolution
import exercise.request.EvaluationRequest
import kotlinx.coroutines.flow.Flow

/** A lesson's exercises and the evaluation of the answers given to them, from the backend. */
interface ExerciseRepository {

    /** The exercise [exerciseId] of lesson [lessonId], read into its type's model, in a new session. */
    suspend fun getExercise(lessonId: Long, exerciseId: Long): Exercise

    /** Sends the answer of [request] and gives the backend's evaluation of it. */
    fun evaluate(request: EvaluationRequest<*>): Flow<AudioInfo>

    /** Sends a spoken answer (its recognised text) for the exercise's only element. */
    fun evaluate(solution: ExerciseWithPronunciationSolution): Flow<AudioInfo> = evaluate(
        EvaluationRequest(solution.lessonId, solution.exerciseId, solution.sessionId, mapOf(-1L to solution.answer))
    )
}
