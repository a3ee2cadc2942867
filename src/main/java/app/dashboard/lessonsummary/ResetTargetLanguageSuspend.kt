package app.dashboard.lessonsummary

import com.belriria.student.model.user.User

// Runs the reset again for the same user when it fails.
internal class ResetTargetLanguageSuspend(
    private val viewModel: LessonResultSummaryViewModel,
    private val user: User
) {
    /**
     * The error is ignored; every failure reloads lessons for the same user.
     */
    suspend operator fun invoke(throwable: Throwable) = viewModel.loadLessonsForUser(user)
}
