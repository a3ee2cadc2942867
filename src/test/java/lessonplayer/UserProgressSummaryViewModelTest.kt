/*
 * Runs the summary view model with a recording vibrator and checks which event its primary button
 * sends for three summaries: one with a streak and an offer, one with only an offer, and one with
 * neither. primaryButtonEvent builds a fresh view model on each call, sets its arguments, waits
 * for Complete, clicks, and returns the event that follows.
 */
package lessonplayer

import app.lambdas.SummaryEvent
import app.lambdas.UserProgressSummaryViewModelImpl
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.User
import crash.LogCrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import learn.awaitMain
import learn.collected
import learn.signedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vibration.VibrationPattern
import vibration.Vibrator

/** The progress summary's button: the streak comes first (with the offer after it), else the offer, else it closes. */
@RunWith(RobolectricTestRunner::class)
class UserProgressSummaryViewModelTest {
    /**
     * Collects the patterns from every view model built in one test, so its size is a sum over all
     * of that test's primaryButtonEvent calls.
     */
    private val vibrations = mutableListOf<VibrationPattern>()
    private val streak = EarnedStreak(4, emptyList(), null, null, false, false)
    private val offer = SalesInfo(SalesPosition.LOCKED_CONTENT, userHasTrial = false)

    private fun primaryButtonEvent(summary: LessonResultSummary, streak: EarnedStreak?): SummaryEvent {
        val viewModel = UserProgressSummaryViewModelImpl(LogCrashReporter(), signedIn(MutableStateFlow(User(1))),
            object : Vibrator { override fun vibrate(pattern: VibrationPattern) { vibrations += pattern } })
        val events = collected(viewModel.actions)
        // The summary's user is replaced with User(1) at level 2 before it is passed in.
        viewModel.setArguments(summary.copy(user = User(1, currentLevel = 2)), streak)
        awaitMain { SummaryEvent.Complete in events }
        viewModel.onPrimaryButtonClicked()
        // Complete stays the last event until the click adds another, and that next event is the
        // result.
        awaitMain { events.last() != SummaryEvent.Complete }
        return events.last()
    }

    @Test
    fun theStreakComesBeforeTheOfferAndWithoutEitherTheSummaryCloses() {
        assertEquals(SummaryEvent.StreakWithSales(streak, SalesMode.Preloaded(offer)), primaryButtonEvent(LessonResultSummary(salesInfo = offer), streak))
        assertEquals(SummaryEvent.Sales(SalesMode.Preloaded(offer)), primaryButtonEvent(LessonResultSummary(salesInfo = offer), null))
        assertEquals(SummaryEvent.Dismiss, primaryButtonEvent(LessonResultSummary(), null))
        // Three runs recorded three patterns, so each run vibrated once.
        assertEquals(3, vibrations.size)
    }
}
