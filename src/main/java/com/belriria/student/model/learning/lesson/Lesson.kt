package com.belriria.student.model.learning.lesson

import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot
import com.belriria.student.model.learning.expression.Expression
import java.io.Serializable
import lessoncontent.LessonWithContent

/** A lesson as the lesson player gets it: its type, title, and the ids of its exercises and expressions. */
interface Lesson : Serializable {
    val id: Long
    val type: LessonType
    val title: String
    val level: Int
    val exerciseIds: List<Long>
    val expressionIds: List<Long>
    /** The backend's id of this run of the lesson, sent back with its result. */
    val sessionId: String?
    /** The streak the finished lesson earned, when the backend sends it with the lesson. */
    val streak: EarnedStreak? get() = null
    /** The expressions of [expressionIds], the lesson's flash cards, with the user's stars. */
    val expressions: List<Expression> get() = emptyList()
}

data class CourseLesson(
    override val id: Long,
    override val type: LessonType,
    override val title: String,
    override val level: Int,
    override val exerciseIds: List<Long>,
    override val expressionIds: List<Long>,
    override val sessionId: String?,
    override val streak: EarnedStreak? = null,
    override val expressions: List<Expression> = emptyList(),
    override val chatbot: Chatbot? = null,
    override val lessonContent: LessonContent? = null,
) : LessonWithContent
