package ui

import android.app.Activity
import android.view.View
import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Paints the status bar [statusBarColor] over the screen's top, as the expression lists do. */
fun Activity.hideStatusBar(@ColorRes statusBarColor: Int) = setStatusBarColor(statusBarColor)

@Suppress("DEPRECATION")
fun Activity.setStatusBarColor(@ColorRes color: Int) {
    window.statusBarColor = ContextCompat.getColor(this, color)
}

/** Keeps the view's content below the status bar. */
fun View.applyStatusBarInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
}

/** The activity's open or close animation. */
@Suppress("DEPRECATION")
fun Activity.overrideTransition(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    overridePendingTransition(enterAnim, exitAnim)
}
