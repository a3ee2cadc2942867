package app.progress

import android.view.View
import androidx.fragment.app.Fragment

/** Shows the chat's star slot of the goal just reached, unless the chat's view is gone by then ([kind] 1). */
class ProgressRevealRunnable(
    private val fragment: Fragment,
    private val slot: View,
    private val model: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (fragment.view != null) slot.visibility = View.VISIBLE
    }
}
