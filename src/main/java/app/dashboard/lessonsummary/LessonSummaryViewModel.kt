package app.dashboard.lessonsummary

import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import kotlinx.coroutines.flow.StateFlow
import notification.LessonProgress

/** What the result summary's binding (LessonSummaryBindingImpl) reads and calls. */
interface LessonSummaryViewModel {
    fun appearance(): StateFlow<Appearance?>
    fun summary(): StateFlow<LessonResultSummary?>
    /** The drop-down notification banner's content. */
    fun progress(): StateFlow<LessonProgress?>
    /** The primary button. */
    fun onRetry()
    /** The "leave a review" button. */
    fun onContinue()
}
