package learnscreen

import lesson.LessonItem

/** Where a scrolled-to row lands in the list. */
enum class ScrollPosition { TOP, CENTER }

/** A tab of the Learn screen: a section, starting at list row [id]. */
data class SectionIndicator(val id: Int, val title: String)

/** The tabs of a level: one per section, at the section's row. */
fun List<LessonItem>.toSectionIndicatorSkeleton(): List<SectionIndicator> =
    mapIndexedNotNull { index, item -> (item as? LessonItem.Section)?.let { SectionIndicator(index, it.title) } }
