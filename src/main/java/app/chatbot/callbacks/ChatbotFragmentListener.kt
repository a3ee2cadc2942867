package app.chatbot.callbacks

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment

/** A tap on a link in a chat line ([kind] 0, the chat's rows and help list): the chat's view model opens it. */
class ChatbotFragmentListener(
    private val fragment: ChatbotFragment,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fragment.viewModel.onLinkClicked(url)
    }
}

/** Calls [onOutsideTouch] when a touch goes down in [view]'s row but not on [view] itself. */
@SuppressLint("ClickableViewAccessibility")
fun setOutsideTouchListener(view: View, onOutsideTouch: () -> Unit) {
    (view.parent as? View)?.setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) onOutsideTouch()
        false
    }
}
