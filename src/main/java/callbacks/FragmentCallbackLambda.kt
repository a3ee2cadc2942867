package callbacks

import app.elviren.AnswerItem
import briviria.BriviRiaFragment
import com.belriria.student.databinding.ItemConversationSpeedBinding
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed.ConversationSpeedFragment
import androidx.databinding.ViewDataBinding
import settings.SettingsListItem

/**
 * List row callbacks of several screens in one class (R8 merged such lambdas); [kind] picks the screen and the
 * callback, [fragment] is that screen. Row binders take (binding, item), row taps (item, position).
 */
class FragmentCallbackLambda(
    private val fragment: Any,
    private val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // The answer row's binder: a tap on the row picks the answer.
        2 -> {
            val viewModel = (fragment as BriviRiaFragment).viewModel
            val answer = p2 as AnswerItem
            (p1 as ViewDataBinding).root.setOnClickListener { viewModel.onAnswerSelected(answer.id) }
        }
        // A tap on a lesson menu row.
        5 -> (fragment as DrariRiaFragment).viewModel.onItemClicked(p1 as SettingsListItem)
        // The speed row's binder: the row chooses its speed through the sheet's view model.
        else -> (p1 as ItemConversationSpeedBinding).setViewModel((fragment as ConversationSpeedFragment).viewModel)
    }
}
