package input

import android.view.inputmethod.EditorInfo
import android.widget.EditText

/** Sets up a one-line search field: the keyboard's action is "search". */
object EditTextBindings {
    @JvmStatic
    fun setUp(editText: EditText) {
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
