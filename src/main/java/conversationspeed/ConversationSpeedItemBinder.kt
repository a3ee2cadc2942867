package conversationspeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.belriria.student.R
import list.ItemViewBinder

/** The speed sheet's rows (layout item_conversation_speed): the speed's name, checked when it is the chosen one. */
class ConversationSpeedItemBinder : ItemViewBinder<ConversationSpeedItem> {
    override fun create(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_conversation_speed, parent, false)

    override fun bind(view: View, item: ConversationSpeedItem) {
        view.requireViewById<TextView>(R.id.conversation_speed_title).setText(item.speed.title)
        view.requireViewById<CompoundButton>(R.id.conversation_speed_check).isChecked = item.isSelected
    }
}
