package app.streak.calendar

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment

/** The calendar's weeks don't follow the finger: pages change by the older and newer buttons. */
object AudioPlayer {
    val touchListener = View.OnTouchListener { _, event -> event.actionMasked == MotionEvent.ACTION_MOVE }
}

/** Flings of the calendar's weeks are swallowed. */
class FlingListener : RecyclerView.OnFlingListener() {
    override fun onFling(velocityX: Int, velocityY: Int): Boolean = true
}

/** After the weeks' layout: the newest week is shown. */
class StreakLayoutRunnable(private val fragment: StreakCalendarFragment, private val recyclerView: RecyclerView) : Runnable {
    override fun run() {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (fragment.view != null && count > 0) recyclerView.scrollToPosition(count - 1)
    }
}
