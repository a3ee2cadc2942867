package app.chatbot.callbacks

import android.view.View

/** A view's click listener that hands the click to its binding with the id of its source. */
class ClickListener(private val listener: Listener, private val sourceId: Int) : View.OnClickListener {
    interface Listener {
        fun onCallbackClick(sourceView: Int)
    }

    override fun onClick(view: View) {
        listener.onCallbackClick(sourceId)
    }
}
