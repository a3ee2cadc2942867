package list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import recycler.ItemViewHolder

/** Makes and fills the row views of a list's items. */
interface ItemViewBinder<T> {
    fun viewType(item: T): Int = 0
    fun create(parent: ViewGroup, viewType: Int): View
    fun bind(view: View, item: T)
}

/**
 * A list of items diffed by [diffCallback], drawn by [view]; a tap on a row calls [onItemClick]. Made with a
 * [holderFactory] instead, (parent, view type) -> [ItemViewHolder], its holders bind their rows and take their taps.
 */
class MvvmListAdapter<T : Any> private constructor(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClick: ((T) -> Unit)?,
    private val itemId: ((T) -> Any)?,
    private val view: ItemViewBinder<T>?,
    private val holderFactory: ((Any?, Any?) -> Any?)?,
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    constructor(
        diffCallback: DiffUtil.ItemCallback<T>,
        onItemClick: (T) -> Unit,
        itemId: ((T) -> Any)? = null,
        view: ItemViewBinder<T>,
    ) : this(diffCallback, onItemClick, itemId, view, null)

    constructor(diffCallback: DiffUtil.ItemCallback<T>, holderFactory: (Any?, Any?) -> Any) : this(diffCallback, null, null, null, holderFactory)

    /** Rows made by [holderFactory] as above, of the view types [view] gives. */
    constructor(view: ItemViewBinder<T>, holderFactory: (Any?, Any?) -> Any?, callback: DiffUtil.ItemCallback<T>) :
        this(callback, null, null, view, holderFactory)

    init {
        setHasStableIds(itemId != null)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = view?.viewType(getItem(position)) ?: 0

    override fun getItemId(position: Int): Long = itemId?.invoke(getItem(position))?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        holderFactory?.invoke(parent, viewType) as RecyclerView.ViewHolder? ?: Holder(view!!.create(parent, viewType))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is ItemViewHolder<*, *>) return holder.bind(item)
        view!!.bind(holder.itemView, item)
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }
}
