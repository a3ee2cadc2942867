package actions

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotHelpOption

/** A help action of the chat; [isHighlighted] when the chat suggests it (the hint after a wrong answer). */
data class ChatbotAction(
    val option: ChatbotHelpOption,
    val isHighlighted: Boolean,
)
