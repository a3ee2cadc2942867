package stats

import com.belriria.student.model.practice.ExpressionCategory

/** Whether the expression practice may be started: pro users, and free users while their time lasts. */
enum class ExpressionStatus { LOCKED, AVAILABLE }

/** The user's vocabulary: counts, the share learnt ([progress], 0..1) and the expression categories. */
data class ExpressionStatistics(
    val aiCorrectedExpressions: Int,
    val reviewedExpressions: Int,
    val positiveFeedbacksExpressions: Int,
    val status: ExpressionStatus,
    val progress: Float,
    val lessonId: Long?,
    val categories: List<ExpressionCategory>,
)
