package conversationguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideItem
import list.ItemViewBinder

/** The guide's rows (layout item_conversation_guide): the goal's text. */
class ConversationGuideItemBinder(private val viewModel: ConversationGuideViewModel) : ItemViewBinder<ConversationGuideItem> {
    override fun create(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_conversation_guide, parent, false)

    override fun bind(view: View, item: ConversationGuideItem) {
        (view as TextView).text = viewModel.guideText(item)
    }
}
