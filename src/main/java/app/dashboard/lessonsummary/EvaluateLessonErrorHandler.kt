/*
 * Reruns the lesson evaluation after a failure. It loads the current user, evaluates again with
 * the same args, reconciles the user in each emitted summary with the local one, and passes the
 * results to LessonResultCollector.
 */
package app.dashboard.lessonsummary

import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

// Relaunches the lesson evaluation when loading the results fails.
internal class EvaluateLessonErrorHandler(
    private val viewModel: LessonResultSummaryViewModel,
    private val args: LessonResultSummaryArgs
) {
    operator fun invoke(throwable: Throwable) {
        viewModel.viewModelScope.launch {
            // The user is read once, before evaluating, so every summary in this run is compared
            // against the same local user.
            val user = viewModel.userRepository.getCurrentUser()
            val result = viewModel.withErrorHandling(
                viewModel.lessonRepository
                    .evaluate(args)
                    .onEach(SyncTargetLanguageSuspend(user, viewModel)::invoke)
            ) {
                // The error callback is a fresh instance of this handler with the same args.
                EvaluateLessonErrorHandler(viewModel, args)::invoke
            }

            result.collect(LessonResultCollector(viewModel, args))
        }
    }

    internal class SyncTargetLanguageSuspend(
        private val localUser: User,
        private val viewModel: LessonResultSummaryViewModel
    ) {
        suspend operator fun invoke(summary: LessonResultSummary) {
            // Example: summary user with target "es" and local user with "fr" reloads lessons for
            // the local user instead of saving the session. A null summary user does nothing.
            if (summary.user != null && summary.user?.targetLanguage?.code != localUser.targetLanguage?.code) {
                viewModel.loadLessonsForUser(localUser)
            } else {
                summary.user?.let { viewModel.userRepository.saveUserSession(it) }
            }
        }
    }
}
