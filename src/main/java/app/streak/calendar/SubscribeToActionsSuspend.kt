/*
 * Suspends while collecting the view model's actions and sends each one to StreakActionCollector.
 */
package app.streak.calendar

import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment

suspend fun StreakCalendarFragment.subscribeToActions() {
    viewModel.actions.collect(StreakActionCollector(this))
}
