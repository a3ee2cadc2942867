/*
 * Adapts ClassroomApi to the ClassroomRepository contract. getClassroomClass calls the API at once
 * and turns every exception into a ClassroomClassResult. The other methods return cold flows that
 * call the API only when collected, so their errors reach the collector. Assignment DTOs are
 * mapped to Assignment models and wrapped in AssignmentsPage for the pager.
 */
package classroom

import com.belriria.student.model.classroom.Assignment
import com.belriria.student.model.classroom.AssignmentLessonReference
import com.belriria.student.model.classroom.AssignmentResult
import com.belriria.student.model.classroom.AssignmentResultLesson
import com.belriria.student.model.classroom.AssignmentState
import com.belriria.student.model.classroom.AssignmentsType
import com.belriria.student.model.classroom.ClassroomClass
import com.belriria.student.model.user.User
import com.belriria.student.network.error.BelririaApiError
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import paging.PagingResult
import status.AssignmentStatus

class ClassroomRepositoryImpl(private val api: ClassroomApi) : ClassroomRepository {

    override suspend fun getClassroomClass(code: String): ClassroomClassResult =
        try {
            ClassroomClassResult.FoundClassroomClass(api.getClass(code))
        } catch (error: BelririaApiError) {
            // Only a 404 means the code matches no class. Any other API status, such as 500,
            // becomes Failure.
            if (error.code == 404) ClassroomClassResult.ClassroomClassNotFound(code) else ClassroomClassResult.Failure(error)
        } catch (error: Exception) {
            ClassroomClassResult.Failure(error)
        }

    override fun join(user: User, classCode: String, name: String, invitationToken: String?): Flow<ClassroomClass> = flow {
        emit(api.join(classCode, ClassroomApi.JoinRequest(user.id.toString(), name, invitationToken)))
    }

    override fun fetchClassroomClasses(userId: String): Flow<List<ClassroomClass>> = flow {
        emit(api.getClasses(userId))
    }

    override fun leave(userId: String, classId: String): Flow<Unit> = flow {
        emit(api.leave(userId, classId))
    }

    override fun getAssignments(page: Int, userId: String, classId: String, assignmentType: String): Flow<PagingResult<Assignment>> = flow {
        val dto = api.getAssignments(userId, classId, assignmentType, page)
        // The page number, total count and page size all come from the response, not from the page
        // argument that was sent.
        emit(AssignmentsPage(dto.page, dto.items.map { it.toAssignment() }, dto.totalCount, dto.pageSize))
    }

    /**
     * Unknown values fail the flow: first throws NoSuchElementException when no AssignmentsType
     * has the DTO's typeName, and valueOf throws IllegalArgumentException for an unknown status. A
     * null date stays null; otherwise it is read as epoch milliseconds. An empty results list
     * becomes null, the same as a missing one.
     */
    private fun ClassroomApi.AssignmentDto.toAssignment() = Assignment(
        id = id,
        title = title,
        description = description,
        isMandatory = mandatory,
        type = AssignmentsType.entries.first { it.typeName == type },
        state = AssignmentState(AssignmentStatus.valueOf(status), date?.let(::Date)),
        lessons = lessons.map(::AssignmentLessonReference),
        results = results?.takeIf { it.isNotEmpty() }?.map { AssignmentResult(AssignmentResultLesson(it.lessonId), it.score) },
    )
}

/** A page of a class's assignments, as the pager reads it. */
data class AssignmentsPage(
    override val page: Int,
    override val items: List<Assignment>,
    override val totalCount: Int,
    override val pageSize: Int,
) : PagingResult<Assignment>
