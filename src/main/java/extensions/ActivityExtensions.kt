package extensions

import android.app.Activity
import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

/** Sets the activity's open or close transition. */
@Suppress("DEPRECATION")
fun Activity.overrideTransition(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int) = overridePendingTransition(enterAnim, exitAnim)

fun Activity.setStatusBarColor(@ColorRes color: Int) {
    @Suppress("DEPRECATION")
    window.statusBarColor = ContextCompat.getColor(this, color)
}

fun Activity.setNavigationBarColor(@ColorRes color: Int) {
    @Suppress("DEPRECATION")
    window.navigationBarColor = ContextCompat.getColor(this, color)
}

/** A screen's own toolbar (the layout gives its menu): the up arrow, which the screen handles. */
fun Activity.setupToolbar(toolbar: Toolbar) {
    toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
}
