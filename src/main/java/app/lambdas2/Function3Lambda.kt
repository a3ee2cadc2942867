/*
 * Dispatches a three-argument callback by kind against one captured target. It handles scroll
 * events from the learn and lesson-search lists, or builds a chatbot outro message. Arguments are
 * cast on each call, so the caller must pass the types the chosen kind expects.
 */
package app.lambdas2

import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.ChatbotPhase
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelImpl
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.chatbot.StandardChatbot
import com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment
import com.belriria.student.model.user.User

internal class Function3Lambda(
    private val target: Any?,
    private val kind: Int
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> {
            val instance = target as LearnFragment
            val resource = p1 as RecyclerView
            val state = p2 as Int
            // The third argument may be null and is passed unchanged as the second argument of
            // onSectionsScrolled.
            val button = p3 as Int?
            instance.onSectionsScrolled(
                resource, button
            )
        }
        1 -> {
            val instance = target as SearchLessonsFragment
            val recyclerView = p1 as RecyclerView
            val dx = p2 as Int
            val dy = p3 as Int
            // At the end of the list once it can no longer scroll down
            instance.viewModel.setScrolledToBottom(!recyclerView.canScrollVertically(1))
            Unit
        }
        else -> {
            val chatbot = target as ChatbotViewModelImpl
            val owner = p1 as User
            // The Int from the second argument goes to createMessage after the chatbot from the
            // third, so the argument order differs from the callback's.
            val previousState = p2 as Int
            val state = p3 as StandardChatbot
            // The message is built in the OUTRO phase for the chatbot passed in, using a
            // single-entry resource list.
            chatbot.createMessage(listOf(2132017272), owner, state, previousState, phase = ChatbotPhase.OUTRO)
        }
    }
}
