/*
 * Binds one table cell: a TableCell supplies the text, and a TableCellAppearance picks the
 * background drawable and text color of the root TableCellTextView, which is the layout's only
 * bound view. The setters set a dirty bit and request a rebind; executeBindings then copies and
 * clears the bits and applies only the parts whose mask is hit. Nothing is observed, so values
 * change only through the setters.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import binding.BindingAdapters
import com.belriria.student.custom_view.table.TableCellTextView
import com.belriria.student.model.learning.lesson.TableCell
import table.TableCellAppearance

class TableCellBinding(bindingComponent: DataBindingComponent?, root: View) : TableCellBindingBase(
    bindingComponent,
    root,
    mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds)[0] as TableCellTextView
) {

    /**
     * Bits are 1 table cell, 2 appearance and 4 full rebind; starting at all ones makes the first
     * pass apply both parts.
     */
    private var mDirtyFlags = -1L

    init {
        cellText.setTag(null)
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Sets the table cell or appearance by variable id; other ids are not handled.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId == BR.item) {
            setTableCell(variable as TableCell?)
        } else if (variableId == BR.appearance) {
            setAppearance(variable as TableCellAppearance?)
        } else {
            return false
        }
        return true
    }

    override fun setAppearance(appearance: TableCellAppearance?) {
        this.appearance = appearance
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2L
        }
        notifyPropertyChanged(BR.appearance)
        requestRebind()
    }

    override fun setTableCell(tableCell: TableCell?) {
        this.tableCell = tableCell
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(BR.item)
        requestRebind()
    }

    public override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val cell = tableCell
        val appearance = this.appearance
        // Mask 5 means a new cell or a full rebind; a null cell passes null text to setCellText.
        val cellDirty = 5L and dirtyFlags
        val text = if (cellDirty != 0L && cell != null) cell.text else null
        val appearanceDirty = dirtyFlags and 6L
        if (cellDirty != 0L) {
            BindingAdapters.setCellText(cellText, text)
        }
        // Mask 6 means a new appearance or a full rebind, and the first pass is one, so an
        // appearance must be set before the first rebind or the !! throws.
        if (appearanceDirty != 0L) {
            val cellAppearance = appearance!!
            cellText.background = ContextCompat.getDrawable(
                cellText.context,
                when (cellAppearance) {
                    TableCellAppearance.HEADER -> 2131232102
                    TableCellAppearance.CONTENT -> 2131232101
                }
            )
            cellText.setTextColor(
                ContextCompat.getColor(
                    cellText.context,
                    when (cellAppearance) {
                        TableCellAppearance.HEADER -> 2131099843
                        TableCellAppearance.CONTENT -> 2131099683
                    }
                )
            )
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Only bit 4 is set, and both masks in executeBindings contain it.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * No observable is ever registered, so there is never a field change to route.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        /**
         * The layout has no included layouts and no views found by id.
         */
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        private val sViewsWithIds: SparseIntArray? = null
    }
}
