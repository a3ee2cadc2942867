package learn

/** A lesson's category in the course content (the backend's "category"); toLessonType maps it for the player. */
enum class LessonCategory {
    CHAT_BOT,
    AI_CHAT_BOT,
    EXPRESSION_LEARNER,
    GRAMMAR,
    CHECKPOINT,
    AUDIO,
    VIDEO,
    BONUS,
    PRONUNCIATION,
    PA_EXAM_FOR_TOPIC,
    PA_EXAM_FOR_LEVEL,
}
