package lesson

import learn.LessonCategory

/**
 * One row of the course content as the backend lists it: a level's heading (in lists that span levels),
 * a section's heading within a level, or a lesson. [lessonId] is set for lessons only.
 */
sealed class LessonItem {
    abstract val id: Long
    open val lessonId: Long? get() = null

    data class LessonLevel(override val id: Long, val level: Int, val title: String) : LessonItem()

    data class Section(override val id: Long, val title: String) : LessonItem()

    data class Lesson(
        override val id: Long,
        val title: String,
        val category: LessonCategory,
        val level: Int,
        val isLocked: Boolean,
        val isCompleted: Boolean,
        val paExamProgress: PaExamProgress? = null,
    ) : LessonItem() {
        override val lessonId: Long get() = id
    }
}

/** How long a public-administration exam waits, and for how long it is open, in days. */
data class PaExamProgress(val borderInDays: Int, val durationInDays: Int)
