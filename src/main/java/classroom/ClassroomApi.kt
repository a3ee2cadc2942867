/*
 * Wraps ApiClient calls for the backend's classroom routes. Each path is built from the arguments,
 * and every caller-supplied segment and query value goes through encode. Results come back as
 * ClassroomClass or as the DTOs declared below, which ClassroomRepositoryImpl maps to the app's
 * models.
 */
package classroom

import com.belriria.student.model.classroom.ClassroomClass
import com.belriria.student.network.ApiClient
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder

/** The backend's classroom routes. */
class ClassroomApi(private val client: ApiClient) {

    suspend fun getClass(code: String): ClassroomClass = client.get("classroom/classes/${encode(code)}")

    suspend fun join(code: String, request: JoinRequest): ClassroomClass =
        client.post("classroom/classes/${encode(code)}/join", request)

    /**
     * The TypeToken carries the full List<ClassroomClass> type, because a List's element type is
     * erased at runtime and Gson cannot rebuild the items from List alone.
     */
    suspend fun getClasses(userId: String): List<ClassroomClass> =
        client.call("GET", "classroom/users/${encode(userId)}/classes", null, object : TypeToken<List<ClassroomClass>>() {}.type)

    suspend fun leave(userId: String, classId: String) {
        client.delete<Unit>("classroom/users/${encode(userId)}/classes/${encode(classId)}")
    }

    suspend fun getAssignments(userId: String, classId: String, type: String, page: Int): AssignmentsPageDto =
        client.get("classroom/users/${encode(userId)}/classes/${encode(classId)}/assignments?type=${encode(type)}&page=$page")

    /**
     * This is form encoding, so a space in a code or id becomes "+" rather than "%20".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    data class JoinRequest(val userId: String, val name: String, val invitationToken: String?)

    data class AssignmentsPageDto(val page: Int, val pageSize: Int, val totalCount: Int, val items: List<AssignmentDto>)

    data class AssignmentDto(
        val id: String,
        val title: String,
        val description: String?,
        val mandatory: Boolean,
        val type: String,
        val status: String,
        val date: Long?,
        val lessons: List<Long>,
        val results: List<ResultDto>?,
    )

    data class ResultDto(val lessonId: Long, val score: Float)
}
