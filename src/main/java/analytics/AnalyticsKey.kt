package analytics

import com.belriria.student.model.core.LessonType
import kotlin.reflect.KClass
import source.LessonSource

/** Names an event kept by the analytics: its kind and the lesson type it was tracked for. */
data class AnalyticsKey<E : AnalyticsEvent>(val eventClass: KClass<E>, val lessonType: LessonType)

/** An event of a lesson, found again by [AnalyticsKey]. */
interface LessonAnalyticsEvent {
    val lessonType: LessonType
    val lessonSource: LessonSource
}
