package com.belriria.student.feature.dashboard.learning.chatbot.messages

import actions.ChatbotAction

/** A row of the chat's help list, offering its [action]. */
data class ChatbotMessage(val action: ChatbotAction)
