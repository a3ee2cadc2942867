package app.streak.group

import com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakItem
import streakui.AnimStateDisplayMode
import streakui.StreakGroupAnimation
import streakui.StreakSource

/** One week row of the streak: seven items, Monday first. */
data class StreakGroup(
    val items: List<StreakItem>,
    val animation: StreakGroupAnimation,
    val source: StreakSource,
)

// The calendar names the same display settings by these names.
typealias StreakDayState = AnimStateDisplayMode
typealias SnapPosition = StreakGroupAnimation
typealias StreakScreenType = StreakSource
