/*
 * Watches streak-group lists and, when one is non-empty, attaches a layout listener to the
 * fragment's recycler view so that setup waits for a layout pass.
 */
package app.streak.calendar

import app.streak.group.StreakGroup
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment
import kotlinx.coroutines.flow.FlowCollector

class StreakGroupsCollector(private val fragment: StreakCalendarFragment) : FlowCollector<List<StreakGroup>> {
    override suspend fun emit(value: List<StreakGroup>) {
        // Empty lists attach nothing, and each non-empty emission adds its own listener.
        if (value.isNotEmpty()) {
            val recyclerView = fragment.binding.streakRecyclerView
            recyclerView.addOnLayoutChangeListener(StreakRecyclerLayoutListener(fragment, recyclerView))
        }
    }
}
