/*
 * Stands in for generated code: the binding of layout item_chatbot_audio, a spoken bot line (ChatItemBinder
 * sets its variables): the line's text, its audio icon (onAudioIconClickedHandler) and touches of the row
 * (onMessageListTouchedHandler).
 */
package app.databinding

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import app.chatbot.callbacks.ChatbotListItem
import app.chatbot.callbacks.ChatbotSpeechItem
import com.belriria.student.R

class AudioMessageItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    @JvmField val avatar: ImageView = root.findViewById<ImageView>(R.id.avatar)!!
    @JvmField val label: TextView = root.findViewById<TextView>(R.id.label)!!
    @JvmField val audioIcon: View = root.findViewById<View>(R.id.audio_icon)!!

    var chatItem: ChatbotSpeechItem? = null
        set(value) {
            field = value
            label.text = value?.text
        }

    var onAudioIconClickedHandler: ((ChatbotListItem) -> Unit)? = null
        set(value) {
            field = value
            audioIcon.setOnClickListener { chatItem?.let { item -> value?.invoke(item) } }
        }

    /** Told of each interaction with the line (a tap of its text). */
    var onInteractionHandler: ((Any?) -> Any?)? = null
        set(value) {
            field = value
            label.setOnClickListener { value?.invoke(chatItem) }
        }

    var onMessageListTouchedHandler: (() -> Unit)? = null
        set(value) {
            field = value
            root.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) value?.invoke()
                false
            }
        }
}
