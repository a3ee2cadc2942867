package singlechoice

import android.view.ViewGroup
import com.belriria.student.R
import com.belriria.student.databinding.RecyclerItemBinding
import sollaro.ItemBinder
import recycler.ItemViewHolder

/**
 * Every holder this creates binds the single item given at construction, together with the view
 * model.
 */
class QuestionItemFactory(
    val viewModel: SingleChoiceViewModel,
    val item: QuestionItem,
) : (parent: ViewGroup, viewType: Int) -> ItemViewHolder<ItemBinder, RecyclerItemBinding>  {
    override fun invoke(parent: ViewGroup, viewType: Int): ItemViewHolder<ItemBinder, RecyclerItemBinding> {
        return ItemViewHolder(parent, R.layout.recycler_item, null, ItemBinder(1, viewModel, item))
    }
}
