/*
 * Does one-time recycler view setup after the first layout change. It removes itself, hands
 * configuration to the fragment, queues a StreakLayoutRunnable and installs touch and fling
 * handlers.
 */
package app.streak.calendar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment

class StreakRecyclerLayoutListener(
    val fragment: StreakCalendarFragment,
    val recyclerView: RecyclerView,
) : View.OnLayoutChangeListener{
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only the first layout pass is handled
        view.removeOnLayoutChangeListener(this)
        StreakCalendarFragment.setupRecyclerView(fragment, recyclerView)
        // The runnable runs on the next animation frame, not inside this layout callback.
        recyclerView.postOnAnimation(StreakLayoutRunnable(fragment, recyclerView))
        recyclerView.setOnTouchListener(AudioPlayer.touchListener)
        // This assignment replaces any fling listener that was set before.
        recyclerView.onFlingListener = FlingListener()
    }
}
