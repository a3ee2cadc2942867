package recycler

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Shows [items] in [adapter]: each list the flow emits, while [scope] lives. */
fun <T> RecyclerView.bindItems(
    scope: CoroutineScope,
    items: Flow<List<T>>,
    adapter: ListAdapter<T, *>,
    layoutManager: RecyclerView.LayoutManager,
) {
    this.layoutManager = layoutManager
    this.adapter = adapter
    scope.launch { items.collect { adapter.submitList(it) } }
}

/** Adds [decoration] once (a recreated view gets its decorations again). */
fun RecyclerView.addDecoration(decoration: RecyclerView.ItemDecoration) {
    if ((0 until itemDecorationCount).none { getItemDecorationAt(it).javaClass == decoration.javaClass }) addItemDecoration(decoration)
}

/**
 * Lets [callback] drag this list's items (a long press starts a drag) until [owner] is destroyed, in place of
 * [previous], the helper attached before, if any.
 */
fun RecyclerView.setupDragHandling(owner: LifecycleOwner, previous: ItemTouchHelper?, callback: ItemTouchHelper.Callback): ItemTouchHelper {
    previous?.attachToRecyclerView(null)
    return ItemTouchHelper(callback).also { helper ->
        helper.attachToRecyclerView(this)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) helper.attachToRecyclerView(null)
        })
    }
}
