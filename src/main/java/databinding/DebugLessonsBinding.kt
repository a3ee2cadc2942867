/*
 * Stands in for generated code: the binding of layout debug_lessons, the debug lesson picker: the list of
 * items and a start button, enabled once an item is picked.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.debug.lessons.DebugLessonsViewModel

/**
 * The 1 is the number of observed fields; field 0 is the view model's selectedItem flow.
 */
class DebugLessonsBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 1) {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.debug_lessons_list)!!
    val startButton: Button = root.findViewById<Button>(R.id.debug_lessons_start)!!
    private var dirty = false

    var viewModel: DebugLessonsViewModel? = null
        set(value) { field = value; invalidateAll() }

    init {
        root.tag = null
        setRootTag(root)
        // The tap goes to whichever view model is set at that moment; with none set, it does
        // nothing.
        startButton.setOnClickListener { viewModel?.onStartButtonClicked() }
        invalidateAll()
    }

    /**
     * Clears dirty first, then re-registers field 0 on the current selectedItem so that a new view
     * model's flow replaces the old one; the button is enabled only while a value is selected.
     */
    override fun executeBindings() {
        synchronized(this) { dirty = false }
        val selectedItem = viewModel?.selectedItem
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, selectedItem)
        startButton.isEnabled = selectedItem?.value != null
    }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    /**
     * True after invalidateAll or a flow change that has not yet been bound.
     */
    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Only a change on field 0 marks the binding dirty; returning true reports the change to
        // the base class.
        if (localFieldId != 0 || fieldId != 0) return false
        synchronized(this) { dirty = true }
        return true
    }
}
