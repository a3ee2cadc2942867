package app.chatbot.callbacks

/** The part of a chat a bot line belongs to: the outro follows the reached goal. */
enum class ChatbotPhase {
    OUTRO,
}
