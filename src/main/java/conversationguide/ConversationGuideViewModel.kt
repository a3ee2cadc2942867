package conversationguide

import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideItem
import kotlinx.coroutines.flow.StateFlow

/** The conversation guide sheet: what the topic's conversation asks of the learner, one row a goal. */
interface ConversationGuideViewModel : BaseView {
    fun initialize(topicId: Long)
    fun guideItems(): StateFlow<List<ConversationGuideItem>>
    /** The row's text (the goal's), for the row binder. */
    fun guideText(item: ConversationGuideItem): String
}
