package messaging

/**
 * One chat's link to the backend: [start] opens the conversation for a lesson, then answers and hint
 * requests go to that conversation.
 */
class ChatbotMessageSender(private val api: ChatbotApi) {
    private var conversationId: Long? = null

    suspend fun start(lessonId: Long): ChatbotConversationDto =
        api.startConversation(lessonId).also { conversationId = it.id }

    suspend fun send(text: String): ChatbotConversationDto = api.sendAnswer(requireConversation(), text)

    suspend fun requestHint(): String = api.requestHint(requireConversation()).text.orEmpty()

    private fun requireConversation(): Long = checkNotNull(conversationId) { "The conversation has not started" }

    /** A new sender for each chat. */
    class Factory(private val api: ChatbotApi) {
        fun create(): ChatbotMessageSender = ChatbotMessageSender(api)
    }
}
