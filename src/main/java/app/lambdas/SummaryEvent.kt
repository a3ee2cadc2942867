package app.lambdas

import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.billing.sales.SalesMode

/** What the progress summary tells its screen, in the order UserProgressSummaryViewModelImpl sends it. */
sealed class SummaryEvent {
    data object InAppReview : SummaryEvent()
    data object Streak : SummaryEvent()
    data object Hide : SummaryEvent()
    data class LevelProgress(val levelUpRatio: Float, val autoFinish: Boolean) : SummaryEvent()
    data object Complete : SummaryEvent()
    /** The earned streak is shown next, with the sales page after it when [salesMode] is set. */
    data class StreakWithSales(val streak: EarnedStreak, val salesMode: SalesMode?) : SummaryEvent()
    data class Sales(val salesMode: SalesMode) : SummaryEvent()
    data object Dismiss : SummaryEvent()
}
