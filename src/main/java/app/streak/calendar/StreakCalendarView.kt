/*
 * Defines what a streak calendar view model exposes: observable streak groups, an earned streak
 * and paging flags, plus commands to page older or newer and to close the calendar.
 */
package app.streak.calendar

import base.BaseView
import mvi.MviViewModel
import app.streak.group.StreakGroup
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import kotlinx.coroutines.flow.StateFlow

interface StreakCalendarView : BaseView, MviViewModel<StreakAction> {
    val streakGroups: StateFlow<List<StreakGroup>>
    fun showOlderPage()
    val earnedStreak: StateFlow<EarnedStreak?>
    fun closeCalendar()
    val newerPageAvailable: StateFlow<Boolean>
    fun showNewerPage()
    val olderPageAvailable: StateFlow<Boolean>
}
