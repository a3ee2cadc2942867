package lessonresult.streak

import app.streak.group.StreakGroup
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakDayItem
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakSpacerItem
import streakui.AnimStateDisplayMode
import streakui.StreakDayStatus
import streakui.StreakGroupAnimation
import streakui.StreakSource

/**
 * The streak's days as shown in [mode]: before the animation has played, the newest earned day is still
 * shown as today, not yet earned.
 */
fun EarnedStreak.toStreakItems(mode: AnimStateDisplayMode): List<StreakDayItem> {
    if (mode != AnimStateDisplayMode.ANIMATION_INITIAL_STATE) return days
    val newest = days.indexOfLast { it.status == StreakDayStatus.EARNED_ACTIVE }
    return days.mapIndexed { index, day -> if (index == newest) day.copy(status = StreakDayStatus.TODAY) else day }
}

fun EarnedStreak.toStreakDays(mode: AnimStateDisplayMode): List<StreakDayItem> = toStreakItems(mode)

/**
 * The days in week rows, Monday first: a week the days don't fill is padded with spacers, so each group
 * has seven items and every day stands in its weekday's column.
 */
fun List<StreakDayItem>.displayGroups(animation: StreakGroupAnimation, source: StreakSource): List<StreakGroup> =
    sortedBy { it.dayIndex }
        .groupBy { Math.floorDiv(it.dayIndex + MONDAY_OFFSET, 7) }
        .map { (week, days) ->
            val firstDay = week * 7 - MONDAY_OFFSET
            val items = (firstDay until firstDay + 7).map { dayIndex ->
                days.firstOrNull { it.dayIndex == dayIndex } ?: StreakSpacerItem(dayIndex)
            }
            StreakGroup(items, animation, source)
        }

fun List<StreakDayItem>.toStreakGroups(animation: StreakGroupAnimation, source: StreakSource): List<StreakGroup> =
    displayGroups(animation, source)

/** Day 0 (1970-01-01) was a Thursday: three days after a Monday. */
private const val MONDAY_OFFSET = 3
