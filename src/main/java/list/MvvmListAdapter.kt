package list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** Makes and fills the row views of a list's items. */
interface ItemViewBinder<T> {
    fun viewType(item: T): Int = 0
    fun create(parent: ViewGroup, viewType: Int): View
    fun bind(view: View, item: T)
}

/** A list of items diffed by [diffCallback], drawn by [view]; a tap on a row calls [onItemClick]. */
class MvvmListAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClick: (T) -> Unit,
    private val itemId: ((T) -> Any)? = null,
    private val view: ItemViewBinder<T>,
) : ListAdapter<T, MvvmListAdapter.Holder>(diffCallback) {

    init {
        setHasStableIds(itemId != null)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = view.viewType(getItem(position))

    override fun getItemId(position: Int): Long = itemId?.invoke(getItem(position))?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(view.create(parent, viewType))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        view.bind(holder.itemView, item)
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
