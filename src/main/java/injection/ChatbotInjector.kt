package injection

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment

/** Fills the chat lesson's screen: its view model, and the lesson player's that it reports to. */
fun ApplicationComponent.chatbotInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is ChatbotFragment -> {
            target.viewModel = lesson.chatbotViewModel(target)
            target.lessonSharedViewModel = lesson.lessonSharedViewModel(target.requireActivity())
            true
        }
        else -> false
    }
}
