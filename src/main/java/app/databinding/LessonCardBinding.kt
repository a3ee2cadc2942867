/*
 * Shows one SalesCardItem as a card. setCardItem, or setVariable with the item id, stores the item
 * and marks bit 1. executeBindings then reads the item's icon, title and description resource ids
 * into the image and the two text views. Bit 2 comes from invalidateAll, and either bit pushes all
 * three views, since there is no per-field tracking.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import sales.SalesCardItem

class LessonCardBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : BaseLessonCardBinding(
    root,
    bindings[1] as ImageView,
    bindings[3] as TextView,
    bindings[2] as TextView,
    bindingComponent,
) {
    /**
     * Asks for four slots with no includes and no id-mapped views, which is why both companion
     * values are null.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds),
    )

    private var mDirtyFlags: Long = -1L

    private val cardLayout: ConstraintLayout

    init {
        this.descriptionText.tag = null
        this.iconImage.tag = null
        this.cardLayout = bindings[0] as ConstraintLayout
        this.cardLayout.tag = null
        this.titleText.tag = null
        setRootTag(root)
        // Replaces -1 with 2. That is enough for the first pass, because executeBindings only
        // tests bits 1 and 2.
        invalidateAll()
    }

    /**
     * The item id's value is the card item: a non-SalesCardItem throws ClassCastException. Other ids
     * return false.
     */
    override fun setVariable(variableId: Int, obj: Any?): Boolean {
        if (variableId != BR.item) return false
        setCardItem(obj as SalesCardItem?)
        return true
    }

    /**
     * Marks bit 1 and queues a pass through requestRebind rather than binding at once.
     */
    override fun setCardItem(cardItem: SalesCardItem?) {
        this.cardItem = cardItem
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1
        }
        notifyPropertyChanged(BR.item)
        requestRebind()
    }

    override fun executeBindings() {
        val cardItemIconResId: Int
        val cardItemTitleResId: Int
        val cardItemDescriptionResId: Int
        val dirtyFlags =
            synchronized(this) {
                val flags = mDirtyFlags
                mDirtyFlags = 0L
                flags
            }
        val cardItem = cardItem
        // Mask 3 covers bit 1 (item set) and bit 2 (invalidateAll).
        val changed = dirtyFlags and 3L
        if (changed != 0L && cardItem != null) {
            cardItemIconResId = cardItem.iconResId
            cardItemTitleResId = cardItem.titleResId
            cardItemDescriptionResId = cardItem.descriptionResId
        } else {
            cardItemIconResId = 0
            cardItemTitleResId = 0
            cardItemDescriptionResId = 0
        }
        if (changed != 0L) {
            this.descriptionText.setText(cardItemDescriptionResId)
            this.iconImage.setImageResource(cardItemIconResId)
            this.titleText.setText(cardItemTitleResId)
        }
    }

    /**
     * Stays true while any bit remains, from setCardItem or invalidateAll until executeBindings
     * clears them.
     */
    override fun hasPendingBindings(): Boolean =
        synchronized(this) {
            if (this.mDirtyFlags !=
                0L
            ) {
                true
            } else {
                false
            }
        }

    /**
     * Assigns 2 rather than OR-ing it in. A pending bit 1 is still honoured, since mask 3 includes
     * bit 2 and the item is read fresh in the pass.
     */
    override fun invalidateAll() =
        synchronized(this) {
            mDirtyFlags = 2
        }.also { requestRebind() }

    /**
     * This binding registers nothing to observe, so no change is ever handled.
     */
    override fun onFieldChange(
        localFieldId: Int,
        obj: Any?,
        fieldId: Int,
    ): Boolean = false

    companion object {
        private val includes: ViewDataBinding.IncludedLayouts? = null
        private val viewsWithIds: SparseIntArray? = null
    }
}
