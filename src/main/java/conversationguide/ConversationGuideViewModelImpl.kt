/*
 * Loads a topic's chatbot on each initialize call and splits its goals into two pieces of state:
 * items, the row list the sheet observes, and texts, a map that the row binder reads by goal id.
 * texts is set before items, so a row bound from the new list finds its text. On failure,
 * handleError receives a retry that runs initialize again.
 */
package conversationguide

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideItem
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import messaging.ChatbotApi
import user.repository.UserRepository

/** The guide over the backend's chatbot of the topic: its goals, in order; a failed load shows its error with a retry. */
class ConversationGuideViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val chatbotApi: ChatbotApi,
) : BaseViewModel(crashlytics, userRepository), ConversationGuideViewModel {

    private val items = MutableStateFlow<List<ConversationGuideItem>>(emptyList())
    private var texts: Map<Int, String> = emptyMap()

    override fun initialize(topicId: Long) {
        viewModelScope.launch {
            runCatching { chatbotApi.getChatbot(topicId) }
                .onSuccess { chatbot ->
                    val goals = chatbot.goals.orEmpty()
                    // Goals with the same id keep the last goal's text, and a null text becomes
                    // "".
                    texts = goals.associate { it.id to it.text.orEmpty() }
                    items.value = goals.map { ConversationGuideItem(it.id) }
                }
                .onFailure { error -> handleError(error) { initialize(topicId) } }
        }
    }

    override fun guideItems(): StateFlow<List<ConversationGuideItem>> = items.asStateFlow()

    /**
     * An id that is not in texts, as before the load finishes, gives "" rather than null.
     */
    override fun guideText(item: ConversationGuideItem): String = texts[item.id].orEmpty()
}
