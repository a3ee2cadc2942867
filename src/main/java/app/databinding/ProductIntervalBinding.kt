/*
 * Shows a billing Product's renewal interval as text. setProduct stores the product and sets bit
 * 1, and invalidateAll sets bit 2. executeBindings then picks a format string by intervalInMonths
 * and fills it with discountPercentage. Flags are read and cleared under synchronized(this), so a
 * product set during a pass is kept for the next one.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.belriria.student.model.billing.Product

class ProductIntervalBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : BaseProductIntervalBinding(
        bindingComponent,
        root,
        bindings[1] as TextView,
    ) {
    /**
     * Asks for two slots, the root layout and the text view, with no includes or id-mapped views.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            2,
            includes,
            viewsWithIds,
        ),
    )

    private var mDirtyFlags: Long = -1L

    private val intervalLayout: ConstraintLayout

    init {
        this.intervalLayout = bindings[0] as ConstraintLayout
        this.intervalLayout.tag = null
        this.intervalText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Accepts no variable id, so the product arrives only through setProduct.
     */
    override fun setVariable(variableId: Int, obj: Any?): Boolean = false

    /**
     * Marks bit 1 and queues a rebind; the text itself is only written in executeBindings.
     */
    override fun setProduct(product: Product?) {
        this.product = product
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(BR.product)
        requestRebind()
    }

    override fun executeBindings() {
        val dirtyFlags =
            synchronized(this) {
                val flags = mDirtyFlags
                mDirtyFlags = 0L
                flags
            }
        val product = product
        // Either bit triggers the update, bit 1 for a product and bit 2 for invalidateAll. A null
        // product leaves the text as it was, including on the first pass queued by init.
        if ((dirtyFlags and 3L) != 0L) {
            val intervalText = intervalText
            if (product != null) {
                intervalText.text =
                    when (product.intervalInMonths) {
                        1 ->
                            intervalText.resources.getString(
                                2132017433,
                                product.discountPercentage,
                            )

                        3 ->
                            intervalText.resources.getString(
                                2132017431,
                                product.discountPercentage,
                            )

                        6 ->
                            intervalText.resources.getString(
                                2132017432,
                                product.discountPercentage,
                            )

                        12 ->
                            intervalText.resources.getString(
                                2132017434,
                                product.discountPercentage,
                            )

                        else -> ""
                    }
            }
        }
    }

    override fun hasPendingBindings(): Boolean =
        synchronized(this) {
            if (mDirtyFlags != 0L) true else false
        }

    /**
     * Assigns 2 rather than OR-ing it in; mask 3 still covers any pending bit 1, since product is
     * read again in the pass.
     */
    override fun invalidateAll() =
        synchronized(this) {
            mDirtyFlags = 2L
        }.also { requestRebind() }

    /**
     * Nothing observable is registered, so no change is ever handled.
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
