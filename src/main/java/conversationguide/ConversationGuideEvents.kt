package conversationguide

import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ViewLifecycleJob

/** The guide sheet's view events: the guide only shows its rows, so there is nothing to collect. */
class ConversationGuideEvents(@Suppress("UNUSED_PARAMETER") fragment: ConversationGuideFragment, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : ViewLifecycleJob {
    override suspend fun run(scope: CoroutineScope) = Unit
}
