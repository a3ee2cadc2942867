package assignment

import com.belriria.student.model.core.LessonType
import lock.LockState

/** A lesson of an assignment, in the class's language, as the assignment list shows it. */
data class AssignmentLesson(
    val id: Long,
    val title: String,
    val description: String?,
    val type: LessonType,
    val lockState: LockState,
)
