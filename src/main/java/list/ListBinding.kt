package list

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Shows [items] in this list through [adapter], for as long as [scope] lives. */
fun <T : Any> RecyclerView.bindList(scope: CoroutineScope, items: Flow<List<T>>, adapter: ListAdapter<T, *>): Job {
    this.adapter = adapter
    return scope.launch { items.collect { adapter.submitList(it) } }
}

fun RecyclerView.addDecoration(decoration: RecyclerView.ItemDecoration) = addItemDecoration(decoration)
