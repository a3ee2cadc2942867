package list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Shows [items] through [adapter], each new list as it comes, for as long as [scope] lives. */
fun <T : Any> RecyclerView.bindAdapter(scope: CoroutineScope, items: Flow<List<T>>, adapter: MvvmListAdapter<T>) {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    this.adapter = adapter
    scope.launch { items.collect { adapter.submitList(it) } }
}

/** Hands each scroll of the list (the list, dx, dy) to [callback]. */
fun RecyclerView.addOnScrolled(callback: (RecyclerView, Int, Int) -> Any?) =
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            callback(recyclerView, dx, dy)
        }
    })

/**
 * Reports each scroll (the last visible position, the rows shown and the item count) and, when the last
 * row is shown, that the end was reached; the listener goes with [owner]'s lifecycle scope.
 */
fun RecyclerView.addScrollCallbacks(owner: LifecycleOwner, onScrolled: (Int, Int, Int) -> Unit, onEndReached: () -> Unit) {
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val last = manager.findLastVisibleItemPosition()
            val count = manager.itemCount
            onScrolled(last, manager.childCount, count)
            if (count > 0 && last >= count - 1) onEndReached()
        }
    }
    addOnScrollListener(listener)
    owner.lifecycleScope.launch {
        try {
            kotlinx.coroutines.awaitCancellation()
        } finally {
            removeOnScrollListener(listener)
        }
    }
}
