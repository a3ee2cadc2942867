package recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row of the data-bound layout [layoutId]: [bind] gives its binding the item (the binding's variable),
 * then [binder] the binding and the item, and binds at once.
 */
class ItemViewHolder<B : (Any?, Any?) -> Any?, VB : ViewDataBinding>(
    parent: ViewGroup,
    layoutId: Int,
    lifecycleOwner: LifecycleOwner?,
    private val binder: B?,
) : RecyclerView.ViewHolder(inflate(parent, layoutId, lifecycleOwner).root) {

    constructor(parent: ViewGroup, layoutId: Int, bind: B) : this(parent, layoutId, null, bind)

    /** A row its layout's binding alone draws. */
    constructor(parent: ViewGroup, layoutId: Int) : this(parent, layoutId, null, null)

    @Suppress("UNCHECKED_CAST")
    val binding: VB = DataBindingUtil.getBinding<ViewDataBinding>(itemView) as VB

    fun bind(item: Any?) {
        binding.setVariable(0, item)
        binder?.invoke(binding, item)
        binding.executePendingBindings()
    }

    private companion object {
        fun inflate(parent: ViewGroup, layoutId: Int, lifecycleOwner: LifecycleOwner?): ViewDataBinding =
            DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
                .also { it.lifecycleOwner = lifecycleOwner }
    }
}
