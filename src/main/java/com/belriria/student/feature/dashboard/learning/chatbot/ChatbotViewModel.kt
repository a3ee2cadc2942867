package com.belriria.student.feature.dashboard.learning.chatbot

import action.ActionChannel
import actions.ChatbotAction
import app.chatbot.callbacks.ChatbotAnswer
import app.chatbot.callbacks.ChatbotChoice
import app.chatbot.callbacks.ChatbotListItem
import app.practice.view.SearchLessonsView
import base.BaseView
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import progress.ChatbotProgressModel
import userinput.UserInputViewModel

/** The chatbot lesson: the chat, its goals and progress, and what the user does in it. */
interface ChatbotViewModel : BaseView, MviViewModel<ChatbotScreenAction>, SearchLessonsView {
    override val actions: ActionChannel<ChatbotScreenAction>

    /** The answer input bar the chat reads typed answers from; the chat stands for it in the bar's binding. */
    val userInputViewModel: UserInputViewModel
    val chatItems: StateFlow<List<ChatbotListItem>>
    val viewModelChatbot: StateFlow<Chatbot?>
    val viewModelChatbotTextMessage: StateFlow<List<ChatbotAccordionItem>>
    val viewModelChatbotProgressModelMessage: StateFlow<ChatbotProgressModel?>
    val viewModelInputEnabled: StateFlow<Boolean>
    val viewModelVisible: StateFlow<Boolean>
    val isAccordionOpen: StateFlow<Boolean>
    /** The help list: the hint (highlighted after a wrong answer) and the translation of the last line. */
    val helpMessages: StateFlow<List<ChatbotMessage>>

    fun start(lessonId: Long)
    fun onSendClicked()
    fun onChoiceClicked(choice: ChatbotChoice)
    fun onAnswerClicked(answer: ChatbotAnswer)
    fun onMessageClicked(content: String)
    fun onLinkClicked(url: String)
    fun onAudioIconClickedForMessage(item: ChatbotListItem)
    fun onHelpItemClicked(option: ChatbotHelpOption)
    fun onActionSelected(action: ChatbotAction)
    fun onFeedbackHidden(id: Long)
    fun onNextObjectiveClick()
    fun onInputTouched()
    fun onMessageListTouched()
    fun closeChat()
}
