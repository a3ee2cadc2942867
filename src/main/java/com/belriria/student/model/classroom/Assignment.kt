package com.belriria.student.model.classroom

import java.util.Date
import status.AssignmentStatus

/** An assignment of a class: its lessons in order, the user's state and results. */
data class Assignment(
    val id: String,
    val title: String,
    val description: String?,
    val isMandatory: Boolean,
    val type: AssignmentsType,
    val state: AssignmentState,
    val lessons: List<AssignmentLessonReference>,
    /** The user's results, one per completed lesson; null when none. */
    val results: List<AssignmentResult>?,
)

/** PENDING carries the due date, LATE_SUBMITTED the date of submission. */
data class AssignmentState(val status: AssignmentStatus, val date: Date?)

data class AssignmentLessonReference(val lessonId: Long)

/** [score] from 0 to 1. */
data class AssignmentResult(val lesson: AssignmentResultLesson, val score: Float)

data class AssignmentResultLesson(val id: Long)

/** The tabs of a class: homework or exams ([typeName] is what the backend filters by). */
enum class AssignmentsType(val typeName: String) {
    HOMEWORK("homework"),
    EXAM("exam");

    companion object {
        fun of(isExam: Boolean): AssignmentsType = if (isExam) EXAM else HOMEWORK
    }
}
