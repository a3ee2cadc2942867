/*
 * Turns the answer field's editor actions into sends: the keyboard's send action or an enter key
 * press calls onSend and returns true, marking the event handled.
 */
package app.practice.view

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.belriria.student.feature.user_input.SelectionAwareEditText

/** The answer field's keyboard send key (or enter) runs [onSend]. */
class MatchScoreListener(
    @Suppress("unused") private val view: SelectionAwareEditText,
    private val onSend: () -> Unit,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Enter counts only on ACTION_DOWN, so a key press whose ACTION_UP also arrives sends
        // once; a null event with another action id is no send.
        val send = actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (send) onSend()
        return send
    }
}
