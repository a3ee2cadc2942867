package analytics

import com.belriria.student.model.core.LessonType
import source.LessonSource

/** An analytics event: its name and parameters. */
sealed class AnalyticsEvent(val name: String, val params: Map<String, Any?> = emptyMap()) {

    /** A lesson was started from a list (its card tapped). */
    data class LessonStarted(
        val type: LessonType,
        val source: LessonSource,
        val isOnboarding: Boolean = false,
        val lessonId: Long? = null,
        val stickerId: Long? = null,
        val crownGoal: Boolean = false,
    ) : AnalyticsEvent("lesson_started", mapOf("type" to type.name, "source" to source.name, "lesson_id" to lessonId))

    /** The lesson player opened a lesson. */
    data class LessonOpened(
        val type: LessonType,
        val source: LessonSource,
        val isOnboarding: Boolean = false,
        val lessonId: Long? = null,
        val stickerId: Long? = null,
        val crownGoal: Boolean = false,
    ) : AnalyticsEvent("lesson_opened", mapOf("type" to type.name, "source" to source.name, "lesson_id" to lessonId))

    /** The onboarding funnel (first launch until its end). */
    data object Onboarding : AnalyticsEvent("onboarding")

    /** The onboarding host was left (its view model cleared). */
    data object Cleared : AnalyticsEvent("onboarding_cleared")
}
