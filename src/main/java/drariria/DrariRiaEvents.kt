package drariria

import android.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.lesson.coroutines.LessonSharedViewModelImpl
import lessoncontent.LessonWithContent
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import navigation.startLesson
import com.belriria.student.model.core.LessonType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ViewLifecycleJob

/**
 * The lesson menu's actions: the chat of the lesson, its settings and its guide open in the lesson player, the
 * vocabulary practice opens as a lesson of its own; the menu closes behind them.
 */
class DrariRiaEvents(private val fragment: DrariRiaFragment, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : ViewLifecycleJob {
    override suspend fun run(scope: CoroutineScope) {
        fragment.viewModel.actions.collect { action ->
            when (action) {
                is DrariRiaAction.OpenChatbot, DrariRiaAction.OpenStandardChatbot ->
                    fragment.findNavController().navigate(R.id.action_lessonMenu_to_chatbot)
                is DrariRiaAction.OpenChatbotSettings ->
                    fragment.findNavController().navigate(R.id.action_lessonMenu_to_conversationSpeed, bundleOf("topicId" to action.chatbot.lessonId))
                // A chat lesson's details are its conversation's guide (the goals); other lessons have none to show.
                DrariRiaAction.OpenLessonDetails -> when (val chatbot = ((fragment.adapterFactory as? LessonSharedViewModelImpl)?.currentLessonState()?.value as? LessonWithContent)?.chatbot) {
                    null -> fragment.dismiss()
                    else -> fragment.findNavController().navigate(R.id.action_lessonMenu_to_conversationGuide, bundleOf("topicId" to chatbot.lessonId))
                }
                DrariRiaAction.OpenLessonContent -> fragment.dismiss()
                is DrariRiaAction.OpenVocabularyLesson -> {
                    startLesson(fragment.requireContext(), LessonArguments(action.lessonId, LessonType.VOCABULARY_PRACTICE))
                    fragment.dismiss()
                }
                DrariRiaAction.ShowVocabularyUnavailable -> AlertDialog.Builder(fragment.requireContext())
                    .setMessage(R.string.lesson_menu_vocabulary_unavailable)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }
}
