/*
 * Loads pages of classroom assignments for the current user. Null user emissions are skipped, and
 * each new user cancels the running assignment request and starts another.
 */
package paging

import com.belriria.student.model.classroom.Assignment
import classroom.ClassroomRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import user.repository.UserRepository

class ClassroomPagingSource(
    private val classroomRepository: ClassroomRepository,
    private val userRepository: UserRepository
) : PagingSource<List<Assignment>> {

    override suspend fun load(params: PagingParams): Flow<PagingResult<*>> {
        return userRepository.observeUser(100)
            .filterNotNull()
            .flatMapLatest { user ->
                val userId = user.id.toString()
                // queryParams must be non-null and must hold String values under "classId" and
                // "assignmentType". Otherwise the !! or the casts throw once a user is emitted.
                val classId = params.queryParams!!["classId"] as String
                val assignmentStatus = params.queryParams["assignmentType"] as String
                classroomRepository.getAssignments(params.requiredPage, userId, classId, assignmentStatus)
            }
    }
}
