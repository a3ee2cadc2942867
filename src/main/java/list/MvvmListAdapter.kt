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

/** A list of items diffed by [diffCallback], drawn by [view]; a tap on a row calls [onItemClick]. */
class MvvmListAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClick: (T) -> Unit,
    private val itemId: ((T) -> Any)? = null,
    private val view: ItemViewBinder<T>,
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {
    private var holderFactory: ((ViewGroup, Int) -> Any?)? = null

    /**
     * Rows made by [holderFactory] (data-bound holders that bind and take their taps themselves); [view] gives
     * their view types.
     */
    constructor(view: ItemViewBinder<T>, holderFactory: (ViewGroup, Int) -> Any?, callback: DiffUtil.ItemCallback<T>) :
        this(callback, {}, view = view) {
        this.holderFactory = holderFactory
    }

    init {
        setHasStableIds(itemId != null)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = view.viewType(getItem(position))

    override fun getItemId(position: Int): Long = itemId?.invoke(getItem(position))?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        holderFactory?.invoke(parent, viewType) as RecyclerView.ViewHolder? ?: Holder(view.create(parent, viewType))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is ItemViewHolder<*, *>) return holder.bind(item)
        view.bind(holder.itemView, item)
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
