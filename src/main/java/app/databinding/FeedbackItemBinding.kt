/*
 * Stands in for generated code: the binding of layout item_chatbot_answer, a line the user sent with the
 * bot's judgement (ChatItemBinder binds it).
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R

class FeedbackItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val feedbackRoot: View = root
    @JvmField val answer1: TextView = root.findViewById<TextView>(R.id.answer1)!!
    @JvmField val feedbackView: View = root.findViewById<View>(R.id.feedback_view)!!
    @JvmField val messageFeedbackIndicator: View = root.findViewById<View>(R.id.message_feedback_indicator)!!
    @JvmField val feedbackIcon: ImageView = root.findViewById<ImageView>(R.id.feedback_icon)!!
    @JvmField val feedbackTextTV: TextView = root.findViewById<TextView>(R.id.feedback_text_t_v)!!

    /** The answer's text. */
    var chatItem: app.chatbot.callbacks.ChatbotAnswer? = null
        set(value) {
            field = value
            answer1.text = value?.text
        }
}
