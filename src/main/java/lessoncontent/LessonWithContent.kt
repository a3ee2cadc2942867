package lessoncontent

import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot
import com.belriria.student.model.learning.lesson.Lesson
import com.belriria.student.model.learning.lesson.LessonContent

/** A lesson that comes with content: its explanation and, for chat lessons, its chatbot. */
interface LessonWithContent : Lesson {
    val lessonContent: LessonContent?
    val chatbot: Chatbot?
}
