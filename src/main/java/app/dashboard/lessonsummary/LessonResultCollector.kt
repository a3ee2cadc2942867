package app.dashboard.lessonsummary

import analytics.AnalyticsEvent
import analytics.AnalyticsEventKey
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import events.ShowSummaryEvent
import kotlinx.coroutines.flow.FlowCollector

internal class LessonResultCollector(
    private val viewModel: LessonResultSummaryViewModelImpl,
    private val args: LessonResultSummaryArgs
) : FlowCollector<LessonResultSummary> {
    /**
     * Publishes the summary first, then tracks completion and sends the streak actions;
     * revealFinished is set only after every action has been sent.
     */
    override suspend fun emit(value: LessonResultSummary) {
        viewModel.resultSummaryState.value = value
        viewModel.analytics.track(
            analyticsEvent = AnalyticsEventKey(AnalyticsEvent.LessonCompleted::class, args.lessonType),
            eventData = ShowSummaryEvent(value)
        )
        viewModel.analytics.untrack(analyticsEvent = AnalyticsEventKey(AnalyticsEvent.LessonCompleted::class, args.lessonType))
        viewModel.actionEvents.send(StreakAction.PlayerState(viewModel.appearance.value))
        viewModel.actionEvents.send(StreakAction.Dismissed)

        // Celebration and haptic feedback only for CORRECT_ANSWERS_WITHOUT_STARS.
        if (viewModel.appearance.value == LessonAppearance.CORRECT_ANSWERS_WITHOUT_STARS) {
            viewModel.actionEvents.send(StreakAction.Celebrate)
            viewModel.onLessonCompletedHapticFeedback()
        }

        viewModel.revealFinished.value = true
    }
}
