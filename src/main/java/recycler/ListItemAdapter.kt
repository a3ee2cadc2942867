/*
 * Shows lists of items as single TextView rows and keeps them current from a Flow. The adapter
 * unwraps a TypeItem to show its inner item and marks the row activated when it is selected; any
 * other item is shown as itself. setupWithFlow configures a RecyclerView with such an adapter and
 * submits every emitted list until the returned Job or its scope is cancelled.
 */
package recycler

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.feature.debug.lessons.TypeItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** A one-line list of items; a picked row ([TypeItem.isSelected]) is shown activated; a tap calls [onClick]. */
class ListItemAdapter<T : Any>(diffCallback: DiffUtil.ItemCallback<T>, private val onClick: (T) -> Unit) :
    ListAdapter<T, ListItemAdapter.Holder>(diffCallback) {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(parent.context).apply { minHeight = (48 * resources.displayMetrics.density).toInt() })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val shown = (item as? TypeItem)?.item ?: item
        // An enum shows its constant name, and anything else shows its toString().
        holder.text.text = (shown as? Enum<*>)?.name ?: shown.toString()
        holder.text.isActivated = (item as? TypeItem)?.isSelected == true
        holder.text.setOnClickListener { onClick(item) }
    }
}

/** Shows [items] through [adapter] for as long as [scope] lives. */
fun <T : Any> RecyclerView.setupWithFlow(
    scope: CoroutineScope,
    items: Flow<List<T>>,
    adapter: ListAdapter<T, *>,
    hasFixedSize: Boolean,
    layoutManager: RecyclerView.LayoutManager,
): Job {
    setHasFixedSize(hasFixedSize)
    this.layoutManager = layoutManager
    this.adapter = adapter
    // submitList diffs each new list against the shown one through the adapter's DiffUtil
    // callback.
    return scope.launch { items.collect { adapter.submitList(it) } }
}
