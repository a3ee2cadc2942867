/*
 * Stands in for generated code: the binding of layout stats, a statistics card: its image header
 * (stats_sheet) and three lines. No expression of the layout reads statsViewModel.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R

class StatsBindingImpl(bindingComponent: DataBindingComponent?, root: View) : StatsBinding(
    bindingComponent, root,
    ImageLayoutBinding(bindingComponent, root.findViewById<View>(R.id.stats_sheet)!!),
    root.findViewById<TextView>(R.id.first_text)!!,
    root.findViewById<TextView>(R.id.second_text)!!,
    root.findViewById<TextView>(R.id.third_text)!!,
) {
    init {
        root.tag = null
        setRootTag(root)
    }

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
