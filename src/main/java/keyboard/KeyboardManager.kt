package keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard; attached to an activity, the activity's content resizes above it. */
class KeyboardManager {
    fun attach(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /** Hides the keyboard that [view] (the focused input) opened. */
    fun hide(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /** The same, under the name the lesson player calls it. */
    fun hideKeyboard(view: View) = hide(view)
}
