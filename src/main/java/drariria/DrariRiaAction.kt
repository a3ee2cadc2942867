package drariria

import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot

/** What the lesson menu asks its host to open or show. */
sealed class DrariRiaAction {
    data class OpenChatbot(val chatbot: Chatbot) : DrariRiaAction()
    data object OpenStandardChatbot : DrariRiaAction()
    data class OpenChatbotSettings(val chatbot: Chatbot) : DrariRiaAction()
    data object OpenLessonDetails : DrariRiaAction()
    data object OpenLessonContent : DrariRiaAction()
    data class OpenVocabularyLesson(val lessonId: Long) : DrariRiaAction()
    /** Vocabulary practice needs pro or learning time left. */
    data object ShowVocabularyUnavailable : DrariRiaAction()
}
