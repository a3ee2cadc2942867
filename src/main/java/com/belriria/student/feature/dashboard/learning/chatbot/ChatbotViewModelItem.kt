package com.belriria.student.feature.dashboard.learning.chatbot

import app.chatbot.callbacks.ChatbotMessage

/** A row of the chat as its view model hands it to ViewHolderFactory kind 0: a help row shows its [HelpItem.help] line. */
sealed interface ChatbotViewModelItem {
    data class HelpItem(val help: ChatbotMessage) : ChatbotViewModelItem
}
