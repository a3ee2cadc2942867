package app.bindingadapters

import android.content.res.Configuration
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

/** Aspect ratios of views laid out in a ConstraintLayout. */
object AspectRatioAdapter {
    /** Gives the view [portraitRatio] in portrait and [landscapeRatio] in landscape (e.g. "1:1.3"). */
    @JvmStatic
    fun setAspectRatio(view: FrameLayout, portraitRatio: String, landscapeRatio: String) {
        val params = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val landscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        params.dimensionRatio = if (landscape) landscapeRatio else portraitRatio
        view.layoutParams = params
    }
}
