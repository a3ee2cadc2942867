package itemfactory

import android.view.ViewGroup
import com.belriria.student.R
import com.belriria.student.databinding.ItemConversationGuideBinding
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideFragment
import recycler.ItemViewHolder

/**
 * Row holder factories, (parent, view type), of list screens in one class (R8 merged such lambdas); [kind] picks
 * the screen, [owner] is that screen. Kind 3, the conversation guide's, is the only one the code names.
 */
class ItemViewFactoryLambda(
    private val owner: Any,
    private val kind: Int,
) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any = when (kind) {
        // The guide's goal row, its text from the guide's view model.
        else -> {
            val fragment = owner as ConversationGuideFragment
            ItemViewHolder<(Any?, Any?) -> Any?, ItemConversationGuideBinding>(
                p1 as ViewGroup,
                R.layout.item_conversation_guide,
                null,
                { binding, _ -> (binding as ItemConversationGuideBinding).setViewModel(fragment.viewModel) }
            )
        }
    }
}
