package com.belriria.student.feature.dashboard.learning.lesson.lesson_content

import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.core.LessonType
import java.io.Serializable

/**
 * What the lesson player opens: the lesson ([id], none for a lesson the backend puts together, such as a
 * placement test or an expression practice) and its [type]; an expression practice names its list.
 */
data class LessonArguments(
    val id: Long? = null,
    val type: LessonType,
    val expressionListType: ExpressionListType? = null,
    val practiceLessonType: PracticeLessonsType? = null,
    val lessonsUpdatedAt: Long? = null,
    val assignmentId: String? = null,
) : Serializable {
    val lessonId: Long? get() = id
    val lessonType: LessonType get() = type
}
