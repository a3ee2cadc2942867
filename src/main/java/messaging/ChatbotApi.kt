package messaging

import com.belriria.student.feature.dashboard.learning.chatbot.AiChatbot
import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotGoal
import com.belriria.student.feature.dashboard.learning.chatbot.StandardChatbot
import com.belriria.student.network.ApiClient

/** The backend's chatbot conversations: read a lesson's chatbot, start a conversation for it, send answers, ask for hints. */
class ChatbotApi(private val client: ApiClient) {
    suspend fun startConversation(lessonId: Long): ChatbotConversationDto =
        client.post("chatbot/lessons/$lessonId/conversations")

    suspend fun getChatbot(lessonId: Long): ChatbotDto = client.get("chatbot/lessons/$lessonId")

    suspend fun sendAnswer(conversationId: Long, text: String): ChatbotConversationDto =
        client.post("chatbot/conversations/$conversationId/answers", mapOf("text" to text))

    suspend fun requestHint(conversationId: Long): ChatbotLineDto =
        client.post("chatbot/conversations/$conversationId/hints")
}

/** The chatbot the backend describes: an AI chatbot, or else a standard one. */
fun ChatbotDto.toChatbot(): Chatbot {
    val goals = goals.orEmpty().map { ChatbotGoal(it.id, it.text.orEmpty(), it.reached) }
    val language = language ?: "en"
    val translationLanguage = translationLanguage ?: language
    return if (type == "AI") {
        AiChatbot(lessonId, title.orEmpty(), botName, avatarUrl, language, translationLanguage, goals)
    } else {
        StandardChatbot(lessonId, title.orEmpty(), botName, avatarUrl, language, translationLanguage, goals, vocabularyLessonId)
    }
}

/** A conversation's state, with the bot's new lines and, after an answer, how it was judged. */
data class ChatbotConversationDto(
    val id: Long,
    val chatbot: ChatbotDto?,
    val messages: List<ChatbotLineDto>?,
    val correct: Boolean?,
    val reachedGoalIds: List<Int>?,
    val finished: Boolean,
    val wrongAnswers: Int,
    val hints: Int,
    val stars: Int?,
)

data class ChatbotDto(
    val lessonId: Long,
    val type: String?,
    val title: String?,
    val botName: String?,
    val avatarUrl: String?,
    val vocabularyLessonId: Int?,
    val language: String?,
    val translationLanguage: String?,
    val goals: List<ChatbotGoalDto>?,
)

data class ChatbotGoalDto(
    val id: Int,
    val text: String?,
    val reached: Boolean,
)

data class ChatbotLineDto(
    val text: String?,
    val translation: String?,
)
