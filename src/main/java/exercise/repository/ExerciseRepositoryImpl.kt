/*
 * Loads an exercise as raw JSON, picks its model class from its type field, and lets Gson build
 * that class. evaluate posts the session id with the answers and emits the single response.
 */
package exercise.repository

import audio.AudioInfo
import com.belriria.student.model.learning.exercise.Exercise
import com.belriria.student.network.ApiClient
import com.google.gson.JsonObject
import exercise.request.EvaluationRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.ExerciseType

/** [ExerciseRepository] over the backend's lesson exercise API. */
class ExerciseRepositoryImpl(private val apiClient: ApiClient) : ExerciseRepository {

    override suspend fun getExercise(lessonId: Long, exerciseId: Long): Exercise {
        val json = apiClient.get<JsonObject>("lessons/$lessonId/exercises/$exerciseId")
        // valueOf throws if the type name is not an ExerciseType constant. A missing type field
        // gives null and then fails on asString.
        val type = ExerciseType.valueOf(json.get("type").asString)
        return apiClient.gson.fromJson(json, type.exerciseClass)
    }

    /**
     * The flow is cold: the POST runs each time it is collected, not when evaluate is called.
     */
    override fun evaluate(request: EvaluationRequest<*>): Flow<AudioInfo> = flow {
        emit(
            apiClient.post<AudioInfo>(
                "lessons/${request.lessonId}/exercises/${request.exerciseId}/evaluation",
                mapOf("sessionId" to request.exerciseSessionId, "answers" to request.exerciseAnswers),
            )
        )
    }
}
