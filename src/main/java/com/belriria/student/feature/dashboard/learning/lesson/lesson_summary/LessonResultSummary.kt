package com.belriria.student.feature.dashboard.learning.lesson.lesson_summary

import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.user.User
import java.io.Serializable

/**
 * The backend's evaluation of a finished lesson: right answers, the stars reached, the level it recommends
 * (placement test) and whether to ask for feedback. The defaults stand for "not evaluated yet".
 */
data class LessonResultSummary(
    val correctAnswers: Int = 0,
    val totalAnswers: Int = 0,
    val solutionPercentage: Int = 0,
    val actualReachedStars: Int? = null,
    val recommendedLevel: Int? = null,
    val showLessonFeedback: Boolean = false,
    val showOldLevel: Boolean = false,
    val user: User? = null,
    /** What the progress summary shows after it: the skills trained, the expressions learned, a review prompt, an offer. */
    val skillTypes: List<SkillType>? = null,
    val learnedExpressions: List<Expression>? = null,
    val showInAppReview: Boolean = false,
    val salesInfo: SalesInfo? = null,
    /** A placement test's recommended level, told in words, and the hint under the result. */
    val recommendedLevelTitle: String? = null,
    val recommendedLevelSubTitle: String? = null,
    val hintText: String? = null,
    /** Whether an exam was passed. */
    val isSuccessful: Boolean? = null,
) : Serializable

/** A skill a lesson trains: its [key] (writing, vocabulary, speaking, listening, reading) and its name. */
data class SkillType(val key: String, val name: String) : Serializable

/**
 * What the result summary evaluates: the lesson's type and session, how far the user got ([progression],
 * the share of right answers in percent), the chat goals reached and the classroom assignment, if any.
 */
data class LessonResultSummaryArgs(
    val lessonType: LessonType,
    val sessionId: String?,
    val progression: Int?,
    val previousReachedGoals: Set<String>?,
    val assignmentId: String?,
) : Serializable
