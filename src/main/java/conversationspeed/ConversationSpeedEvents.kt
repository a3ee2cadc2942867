/*
 * Turns the speed sheet's actions into fragment calls: it collects the view model's action channel
 * within the scope that runs it, and a Dismiss closes the sheet.
 */
package conversationspeed

import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed.ConversationSpeedFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ViewLifecycleJob

/** The speed sheet's actions: a picked speed closes the sheet. */
class ConversationSpeedEvents(private val fragment: ConversationSpeedFragment, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : ViewLifecycleJob {
    override suspend fun run(scope: CoroutineScope) {
        fragment.viewModel.actions.collect { action ->
            when (action) {
                ConversationSpeedAction.Dismiss -> fragment.dismiss()
            }
        }
    }
}
