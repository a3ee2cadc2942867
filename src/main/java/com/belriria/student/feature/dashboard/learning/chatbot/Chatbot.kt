package com.belriria.student.feature.dashboard.learning.chatbot

import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs

/** A lesson's chatbot: a scripted one with goals (standard) or an open AI conversation. */
sealed class Chatbot {
    abstract val lessonId: Long
    abstract val title: String
    abstract val botName: String?
    abstract val avatarUrl: String?
    abstract val language: String
    abstract val translationLanguage: String
    abstract val goals: List<ChatbotGoal>
}

data class StandardChatbot(
    override val lessonId: Long,
    override val title: String,
    override val botName: String?,
    override val avatarUrl: String?,
    override val language: String,
    override val translationLanguage: String,
    override val goals: List<ChatbotGoal>,
    val vocabularyLessonId: Int?,
) : Chatbot()

data class AiChatbot(
    override val lessonId: Long,
    override val title: String,
    override val botName: String?,
    override val avatarUrl: String?,
    override val language: String,
    override val translationLanguage: String,
    override val goals: List<ChatbotGoal>,
) : Chatbot()

/** A row of the goals accordion. */
interface ChatbotAccordionItem

data class ChatbotGoal(
    val id: Int,
    val text: String,
    val isReached: Boolean,
) : ChatbotAccordionItem

/** The options of the chat's help menu. */
enum class ChatbotHelpOption { HINT, TRANSLATION }

/** One-off actions of the chat for its screen. */
sealed class ChatbotScreenAction {
    /** The user left the chat before its end. */
    data object Close : ChatbotScreenAction()

    /** A link in a chat line was tapped: it opens outside the app. */
    data class OpenLink(val url: String) : ChatbotScreenAction()

    /**
     * Every goal is reached: the lesson is over, with its stars, the time spent and what its result
     * summary evaluates.
     */
    data class Finish(
        val lessonId: Long,
        val stars: Int,
        val durationMillis: Long,
        val summaryArgs: LessonResultSummaryArgs,
    ) : ChatbotScreenAction()
}
