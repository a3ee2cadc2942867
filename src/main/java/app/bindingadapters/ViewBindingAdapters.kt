package app.bindingadapters

import android.view.View
import android.widget.ImageButton

/** Visibility adapters of the bindings. */
object ViewBindingAdapters {
    /** Shown when [visible], otherwise gone. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Invisible (keeping its space) when [invisible], otherwise shown. */
    @JvmStatic
    fun setInvisible(view: View, invisible: Boolean) {
        view.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
    }

    /** Shown when [visible], otherwise invisible (keeping its space). */
    @JvmStatic
    fun setVisibleOrInvisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** A highlighted button is drawn in its activated state. */
    @JvmStatic
    fun bindHighlighted(view: ImageButton, highlighted: Boolean) {
        view.isActivated = highlighted
    }
}
