package callback

import android.view.View

/** A view's click listener that hands the click to a binding as a submit, with the id of its source. */
class OnClickListener(private val listener: Listener, private val sourceId: Int) : View.OnClickListener {
    interface Listener {
        fun onSubmitClick(sourceId: Int)
    }

    override fun onClick(view: View) {
        listener.onSubmitClick(sourceId)
    }
}
