package progress

/** The chatbot's progress in the lesson HUD: goals reached out of all goals. */
data class ChatbotProgressModel(
    val reachedGoals: Int,
    val totalGoals: Int,
)
