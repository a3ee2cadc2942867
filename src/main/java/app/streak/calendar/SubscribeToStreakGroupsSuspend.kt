/*
 * The Nothing return type holds because StateFlow collection never completes, so only cancellation
 * or an exception ends it.
 */
package app.streak.calendar

import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment

suspend fun StreakCalendarFragment.subscribeToStreakGroups(): Nothing =
    viewModel.streakGroups.collect(StreakGroupsCollector(this))
