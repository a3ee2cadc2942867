/*
 * Stands in for generated code: the binding of layout item_chatbot_bot_text, a bot line of the chat
 * (ChatItemBinder binds it); its chatItem shows the line's translation once asked.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import app.chatbot.callbacks.ChatbotMessage
import com.belriria.student.R

class BotTextItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val avatar: ImageView = root.findViewById<ImageView>(R.id.avatar)!!
    @JvmField val label: TextView = root.findViewById<TextView>(R.id.label)!!
    @JvmField val translation: TextView = root.findViewById<TextView>(R.id.translation)!!
    @JvmField val answer4: View = root.findViewById<View>(R.id.answer4)!!
    @JvmField val actionButton: View = root.findViewById<View>(R.id.action_button)!!

    var chatItem: ChatbotMessage? = null
        set(value) {
            field = value
            translation.text = value?.translation
            translation.visibility = if (value?.translation == null) View.GONE else View.VISIBLE
            actionButton.visibility = if (value?.hasAction == true) View.VISIBLE else View.GONE
        }
}
