package conversationspeed

import action.ActionChannel
import base.BaseView
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** What the speed sheet asks its host to do. */
sealed class ConversationSpeedAction {
    data object Dismiss : ConversationSpeedAction()
}

/** The chatbot speed sheet: the speeds to choose from; the chosen one is kept when the sheet closes. */
interface ConversationSpeedViewModel : BaseView, MviViewModel<ConversationSpeedAction> {
    override val actions: ActionChannel<ConversationSpeedAction>
    fun initialize(topicId: Long)
    fun speedItems(): StateFlow<List<ConversationSpeedItem>>
    fun onSpeedClicked(item: ConversationSpeedItem)
    fun onDialogDismissed()
}
