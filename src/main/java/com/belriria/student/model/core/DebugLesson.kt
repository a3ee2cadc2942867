package com.belriria.student.model.core

import model.IdentifiableItem

/**
 * Lessons the debug picker starts, by their lesson id. The order matters: the stage build lists
 * CHAT_BOT..FILL_THE_GAP_SHARED_GRAMMAR, the UAT build CHATBOT_EN_1..CHATBOT_DE_2.
 */
enum class DebugLesson(override val id: Long) : IdentifiableItem {
    EXERCISE_LESSON(1),
    CHAT_BOT(3),
    FILL_THE_GAP_SHARED_GRAMMAR(2),
    CHATBOT_EN_1(3),
    CHATBOT_DE_2(3),
}
