/*
 * Turns on the loading state and waits until a lesson is loaded. It then sends a Navigate streak
 * action with the lesson id, its streak, and summary arguments built from the lesson, the given
 * step and tags, and the current assignment id.
 */
package app.lesson.coroutines

import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class NavigateToResultSummaryCoroutine(
    private val viewModel: LessonSharedViewModelImpl,
    private val step: Int?,
    private val selectedTags: Set<String>?
) {
    suspend fun run() {
        viewModel.loadingState().value = true
        val lesson = viewModel.lessonFlow().filterNotNull().first()
        val lessonArgs = LessonResultSummaryArgs(
            lesson.type,
            lesson.sessionId,
            step,
            selectedTags,
            viewModel.lessonArgumentsState().value?.assignmentId
        )
        viewModel.actions.send(StreakAction.Navigate(lesson.id, lessonArgs, lesson.streak))
    }
}
