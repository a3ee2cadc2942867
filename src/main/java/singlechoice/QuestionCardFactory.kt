package singlechoice

import android.view.ViewGroup
import androidx.lifecycle.x_2
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.ChatItemBinder
import com.belriria.student.R
import com.belriria.student.databinding.ItemQuestionCardBinding
import decoration.AnswerSpacing
import recycler.ItemViewHolder
import recycler.addDecoration

class QuestionCardFactory(
    val owner: x_2,
    val viewModel: SingleChoiceViewModel,
) : (parent: ViewGroup, columns: Int) -> ItemViewHolder<ChatItemBinder, ItemQuestionCardBinding> {
    /**
     * Builds one question card, with spacing for its answers list sized by the columns argument.
     */
    override fun invoke(parent: ViewGroup, columns: Int): ItemViewHolder<ChatItemBinder, ItemQuestionCardBinding> {

        val itemViewHolder =
            ItemViewHolder<ChatItemBinder, ItemQuestionCardBinding>(parent, R.layout.item_question_card, ChatItemBinder(owner, viewModel, 2))

        val recyclerView: RecyclerView = (itemViewHolder.binding as ItemQuestionCardBinding).answersRecyclerView
        // Each card gets its own decoration built from its column count. Cards with different
        // layouts therefore space their answers independently.
        recyclerView.addDecoration(AnswerSpacing(columns))

        return itemViewHolder
    }
}
