package app.callback

import android.view.View

/** A view's click listener that hands the click to a binding with the id of its source. */
class OnClickCallback(private val listener: Listener, private val sourceId: Int) : View.OnClickListener {
    interface Listener {
        fun onRetryClick(sourceId: Int)
    }

    override fun onClick(view: View) {
        listener.onRetryClick(sourceId)
    }
}
