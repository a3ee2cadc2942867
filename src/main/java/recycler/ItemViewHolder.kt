package recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.BR

/**
 * A list row of the data-bound layout [layoutId]: [bind] gives its binding the item (the binding's variable),
 * then [onBind] the binding and the item, and binds at once; a tap on the row calls [onItemClick] with the item
 * and its position.
 */
class ItemViewHolder<B : (Any?, Any?) -> Any?, VB : ViewDataBinding>(
    parent: ViewGroup,
    layoutId: Int,
    private val onItemClick: ((Any?, Any?) -> Any?)? = null,
    private val onBind: B? = null,
) : RecyclerView.ViewHolder(inflate(parent, layoutId).root) {

    constructor(parent: ViewGroup, layoutId: Int, bind: B) : this(parent, layoutId, null, bind)

    @Suppress("UNCHECKED_CAST")
    val binding: VB = DataBindingUtil.getBinding<ViewDataBinding>(itemView) as VB

    fun bind(item: Any?) {
        binding.setVariable(BR.item, item)
        onBind?.invoke(binding, item)
        binding.executePendingBindings()
        if (onItemClick != null) itemView.setOnClickListener { onItemClick.invoke(item, bindingAdapterPosition) }
    }

    private companion object {
        fun inflate(parent: ViewGroup, layoutId: Int): ViewDataBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
    }
}
