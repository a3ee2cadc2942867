package app.callback

import android.view.View

/** A view's click listener that hands the click to a binding with the id of its source. */
class ClickListener(private val handler: ClickHandler, private val sourceId: Int) : View.OnClickListener {
    interface ClickHandler {
        fun onClick(sourceId: Int)
    }

    override fun onClick(view: View) {
        handler.onClick(sourceId)
    }
}
