/*
 * Builds the view holder for a question card. It inflates item_question_card with a ChatItemBinder
 * tied to the given lifecycle owner and view model, then adds grid spacing to the card's inner
 * list. The second invoke argument is used as the column count, not as a view type.
 */
package singlechoice

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.callbacks.ChatItemBinder
import com.belriria.student.R
import app.databinding.RecyclerCardBinding
import decoration.GridSpacingItemDecoration
import recycler.ItemViewHolder
import recycler.addDecoration

class QuestionCardFactory(
    val owner: LifecycleOwner,
    val viewModel: SingleChoiceViewModel,
) : (ViewGroup, Int) -> ItemViewHolder<ChatItemBinder, RecyclerCardBinding> {
    override fun invoke(parent: ViewGroup, columns: Int): ItemViewHolder<ChatItemBinder, RecyclerCardBinding> {

        val itemViewHolder =
            ItemViewHolder<ChatItemBinder, RecyclerCardBinding>(parent, R.layout.item_question_card, ChatItemBinder(owner, viewModel, 2))

        val recyclerView: RecyclerView = (itemViewHolder.binding as RecyclerCardBinding).list
        recyclerView.addDecoration(GridSpacingItemDecoration(columns))

        return itemViewHolder
    }
}
