package classroom

import com.belriria.student.model.classroom.Assignment
import com.belriria.student.model.classroom.ClassroomClass
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.Flow
import paging.PagingResult

/** The classroom service: classes by join code, membership, and the assignments of a class, page by page. */
interface ClassroomRepository {
    /** Looks the class up by its join code; never throws. */
    suspend fun getClassroomClass(code: String): ClassroomClassResult

    fun join(user: User, classCode: String, name: String, invitationToken: String?): Flow<ClassroomClass>

    /** The classes [userId] has joined. */
    fun fetchClassroomClasses(userId: String): Flow<List<ClassroomClass>>

    fun leave(userId: String, classId: String): Flow<Unit>

    /** One page of the class's assignments of type [assignmentType] ([com.belriria.student.model.classroom.AssignmentsType.typeName]). */
    fun getAssignments(page: Int, userId: String, classId: String, assignmentType: String): Flow<PagingResult<Assignment>>
}

sealed class ClassroomClassResult {
    data class FoundClassroomClass(val classroom: ClassroomClass) : ClassroomClassResult()

    /** No class has the code: the code is refused. */
    data class ClassroomClassNotFound(val code: String) : ClassroomClassResult()

    data class Failure(val error: Throwable) : ClassroomClassResult()
}
