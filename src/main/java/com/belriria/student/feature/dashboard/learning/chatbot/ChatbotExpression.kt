package com.belriria.student.feature.dashboard.learning.chatbot

import app.chatbot.callbacks.BackgroundType

/** An expression of the chat's vocabulary with its translation; [bgType] is its place in its group. */
data class ChatbotExpression(
    val expression: String,
    val translation: String?,
    val bgType: BackgroundType,
)
