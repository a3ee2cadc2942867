/*
 * Sizes a shimmer placeholder's inner view by the size of a ChatbotListItem.Shimmer. setVariable
 * stores the item in sizeState and sets bit 1, and invalidateAll sets bit 2. executeBindings turns
 * the item's ShimmerSize into a dimension resource and writes it as the inner view's layout width.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.chatbot.callbacks.ShimmerSize
import com.facebook.shimmer.ShimmerFrameLayout
import app.chatbot.callbacks.ChatbotListItem

/**
 * There is no private constructor to carry the view array, so the views are mapped inside init
 * instead.
 */
class ShimmerSizeBinding(
    bindingComponent: DataBindingComponent?,
    root: View,
) : BaseShimmerSizeBinding(0, root, bindingComponent) {
    private var mDirtyFlags: Long = -1L

    private val shimmerLayout: ShimmerFrameLayout
    private val sizedView: View

    init {
        // Two slots: 0 is the root ShimmerFrameLayout and 1 is the view whose width is set.
        val bindings =
            ViewDataBinding.mapBindings(
                bindingComponent, root, 2, includes,
                viewsWithIds,
            )
        this.shimmerLayout = bindings[0] as ShimmerFrameLayout
        this.shimmerLayout.tag = null
        this.sizedView = bindings[1] as View
        this.sizedView.tag = null
        setRootTag(root)
        // Replaces -1 with 2 and queues the first pass.
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean =
        synchronized(this) {
            if (mDirtyFlags != 0L) true else false
        }

    /**
     * Assigns 2 rather than OR-ing it in; mask 3 still covers a pending bit 1, since sizeState is
     * read fresh.
     */
    override fun invalidateAll() =
        synchronized(this) {
            mDirtyFlags = 2L
        }.also { requestRebind() }

    override fun onFieldChange(
        localFieldId: Int,
        obj: Any?,
        fieldId: Int,
    ): Boolean = false

    /**
     * Only variable id 33 (sizeState) is cast to ChatbotListItem.Shimmer?, and a value of another
     * type throws ClassCastException. Other ids return false.
     */
    override fun setVariable(variableId: Int, obj: Any?): Boolean {
        if (variableId != BR.item) return false
        // There is no separate setter here, so sizeState is assigned directly before the dirty bit
        // is set.
        this.sizeState = obj as ChatbotListItem.Shimmer?
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(BR.item)
        requestRebind()
        return true
    }

    override fun executeBindings() {
        val dirtyFlags =
            synchronized(this) {
                val flags = mDirtyFlags
                this.mDirtyFlags = 0L
                flags
            }
        val shimmerItem = sizeState
        val changed = dirtyFlags and 3L

        // Stays null when neither bit is set or no item has been stored.
        val shimmerSize: ShimmerSize? =
            if (changed != 0L && shimmerItem != null) shimmerItem.size else null
        // Either dirty bit leads here once sizeState holds a size. A rebind with no item, such as
        // the one queued by init, leaves the width as it is.
        if (changed != 0L && shimmerSize != null) {
            val sizedView = sizedView
            val size = shimmerSize
            val layoutParams = sizedView.layoutParams
            // The when has no else branch, so as an expression it compiles only if the three
            // entries cover every ShimmerSize. getDimension returns pixels as a float and toInt
            // truncates, so 47.9 becomes 47.
            val width =
                when (size) {
                    ShimmerSize.SMALL ->
                        sizedView.resources.getDimension(2131165392)

                    ShimmerSize.MEDIUM ->
                        sizedView.resources.getDimension(2131165391)

                    ShimmerSize.LARGE ->
                        sizedView.resources.getDimension(2131165390)
                }.toInt()
            layoutParams.width = width
            // Handing the params back through the setter makes the view request a new layout;
            // changing the width field alone would not.
            sizedView.layoutParams = layoutParams
        }
    }

    companion object {
        private val includes: ViewDataBinding.IncludedLayouts? = null
        private val viewsWithIds: SparseIntArray? = null
    }
}
