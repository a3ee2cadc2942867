package app.bindingadapters

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Aspect ratios of views laid out in a ConstraintLayout. */
object AspectRatioAdapter {
    /** Gives the view [portraitRatio] in portrait and [landscapeRatio] in landscape (e.g. "1:1.3"). */
    @JvmStatic
    fun setAspectRatio(view: View, portraitRatio: String, landscapeRatio: String) {
        val params = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val landscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        params.dimensionRatio = if (landscape) landscapeRatio else portraitRatio
        view.layoutParams = params
    }

    /** Shows [view] fading in from a little below its place, then runs [onEnd] (the streak screen's reveals). */
    @JvmStatic
    fun animateIn(view: View, onEnd: Runnable) {
        view.alpha = 0f
        view.translationY = view.resources.displayMetrics.density * 8f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).translationY(0f)
            .setDuration(view.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
            .withEndAction(onEnd).start()
    }

    /** A highlighted label is drawn in its selected state. */
    @JvmStatic
    fun setHighlighted(view: TextView, highlighted: Boolean) {
        view.isSelected = highlighted
    }
}
