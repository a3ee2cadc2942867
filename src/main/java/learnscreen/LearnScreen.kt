package learnscreen

import app.lambdas2.SectionIndicator
import lesson.LessonItem

/** Where a scrolled-to row lands in the list. */
enum class ScrollPosition { TOP, CENTER }

/** The tabs of a level: one per section, its id the section's row. */
fun List<LessonItem>.toSectionIndicatorSkeleton(): List<SectionIndicator> =
    mapIndexedNotNull { index, item -> (item as? LessonItem.Section)?.let { SectionIndicator(index, it.title) } }
