package recycler

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import list.addScrollCallbacks

/** The handlers of the buttons inside a list's rows: the item's own action and its context action. */
private class ItemActions(val onItemClick: (Any) -> Unit, val onContextAction: (Any) -> Unit)

/** Hands a tap on a button inside a row of this list to [onItemClick] or [onContextAction], while [lifecycleOwner] lives. */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.observeItemActions(lifecycleOwner: LifecycleOwner, onItemClick: (T) -> Unit, onContextAction: (T) -> Unit) {
    setTag(R.id.item_actions, ItemActions({ onItemClick(it as T) }, { onContextAction(it as T) }))
    lifecycleOwner.lifecycleScope.launch {
        try {
            awaitCancellation()
        } finally {
            setTag(R.id.item_actions, null)
        }
    }
}

/** Sends [item]'s action (or its context action) to the list this row's button is in. */
fun View.sendItemAction(item: Any, context: Boolean) {
    var parent = this.parent
    while (parent != null && parent !is RecyclerView) parent = parent.parent
    val actions = (parent as? RecyclerView)?.getTag(R.id.item_actions) as? ItemActions ?: return
    if (context) actions.onContextAction(item) else actions.onItemClick(item)
}

/** Lifts [appBarLayout] while the list is scrolled away from its top. */
fun RecyclerView.liftAppBarOnScroll(lifecycleOwner: LifecycleOwner, appBarLayout: AppBarLayout) {
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            appBarLayout.isLifted = recyclerView.canScrollVertically(-1)
        }
    }
    addOnScrollListener(listener)
    lifecycleOwner.lifecycleScope.launch {
        try {
            awaitCancellation()
        } finally {
            removeOnScrollListener(listener)
        }
    }
}

/** Hands a tap on a button inside a row to [clickHandler], and whether the list is scrolled to its end to [loadHandler]. */
fun <T> RecyclerView.bindHandlers(owner: LifecycleOwner, clickHandler: (T) -> Unit, loadHandler: (Boolean) -> Unit) {
    observeItemActions(owner, clickHandler, clickHandler)
    addScrollCallbacks(owner, { last, _, count -> loadHandler(count > 0 && last >= count - 1) }, {})
}
