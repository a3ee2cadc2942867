/*
 * Stands in for generated code: the base binding of layout item_table_cell (one cell of a lesson's table).
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.belriria.student.custom_view.table.TableCellTextView
import com.belriria.student.model.learning.lesson.TableCell
import table.TableCellAppearance

abstract class TableCellBindingBase(bindingComponent: DataBindingComponent?, root: View, @JvmField val cellText: TableCellTextView) :
    ViewDataBinding(bindingComponent, root, 0) {
    @JvmField protected var tableCell: TableCell? = null
    @JvmField protected var appearance: TableCellAppearance? = null

    abstract fun setTableCell(tableCell: TableCell?)
    abstract fun setAppearance(appearance: TableCellAppearance?)
}
