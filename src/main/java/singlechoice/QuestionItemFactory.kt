/*
 * Creates a view holder that inflates recycler_item, bound through an ItemBinder to the view model
 * and the one QuestionItem given at construction.
 */
package singlechoice

import android.view.ViewGroup
import com.belriria.student.R
import app.databinding.RecyclerCardBinding
import sollaro.ItemBinder
import recycler.ItemViewHolder

class QuestionItemFactory(
    val viewModel: SingleChoiceViewModel,
    val item: QuestionItem,
) : (ViewGroup, Int) -> ItemViewHolder<ItemBinder, RecyclerCardBinding>  {
    override fun invoke(parent: ViewGroup, viewType: Int): ItemViewHolder<ItemBinder, RecyclerCardBinding> {
        // viewType is ignored, so every holder binds the same item.
        return ItemViewHolder(parent, R.layout.recycler_item, null, ItemBinder(1, viewModel, item))
    }
}
