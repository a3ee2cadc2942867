/*
 * Applies each evaluated lesson summary to the view model. It stores the summary and completes and
 * sends the lesson-completed analytics event. It then sends player-state and dismiss actions, may
 * celebrate, and finally marks the reveal finished.
 */
package app.dashboard.lessonsummary

import analytics.AnalyticsEvent
import analytics.EventKey
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import kotlinx.coroutines.flow.FlowCollector

internal class LessonResultCollector(
    private val viewModel: LessonResultSummaryViewModel,
    private val args: LessonResultSummaryArgs
) : FlowCollector<LessonResultSummary> {
    override suspend fun emit(value: LessonResultSummary) {
        viewModel.resultSummaryState.value = value
        // The update must come before the send, and both use the same key of event class plus
        // lesson type, so the sent event carries this summary and type.
        viewModel.analytics.update(EventKey(AnalyticsEvent.LessonCompleted::class, args.lessonType)) { it.withSummary(value).copy(type = args.lessonType) }
        viewModel.analytics.send(EventKey(AnalyticsEvent.LessonCompleted::class, args.lessonType))
        viewModel.actionEvents.send(LessonResultSummaryAction.PlayerState(viewModel.appearance.value))
        viewModel.actionEvents.send(LessonResultSummaryAction.Dismissed)

        // Celebration and haptic feedback happen here only for CORRECT_ANSWERS_WITHOUT_STARS.
        if (viewModel.appearance.value == Appearance.CORRECT_ANSWERS_WITHOUT_STARS) {
            viewModel.actionEvents.send(LessonResultSummaryAction.Celebrate)
            viewModel.onLessonCompletedHapticFeedback()
        }

        // This is set last, after every action for this summary has been sent.
        viewModel.revealFinished.value = true
    }
}
