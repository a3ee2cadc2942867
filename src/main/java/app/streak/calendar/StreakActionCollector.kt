/*
 * Listens for view model actions and handles them: each StreakAction.Calendar action triggers a
 * back press through StreakNavigator for the hosting fragment.
 */
package app.streak.calendar

import app.navigation.StreakNavigator
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment
import kotlinx.coroutines.flow.FlowCollector

class StreakActionCollector(private val fragment: StreakCalendarFragment) : FlowCollector<StreakAction> {
    override suspend fun emit(value: StreakAction) {
        when (value) {
            StreakAction.Calendar -> StreakNavigator.of(this.fragment).onBackPressed()
        }
    }
}
