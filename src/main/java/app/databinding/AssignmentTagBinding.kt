/*
 * Stands in for generated code: the binding of layout item_assignment_tag, the tag of a class's row that
 * tells how many of its assignments are pending.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.assignment.Assignment
import com.belriria.student.R

/**
 * Observes no local fields (count 0), so onFieldChange can return false, and only the setters and
 * invalidateAll schedule a rebind.
 */
class AssignmentTagBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * The layout's root is itself the tag's TextView; the cast throws if the root is any other
     * view type.
     */
    @JvmField val tagText: TextView = root as TextView
    private var assignment: Assignment? = null
    /**
     * Dirty bits: 1 marks a new assignment and 2 marks a full rebind; -1 sets every bit, so the
     * binding counts as pending before its first pass.
     */
    private var mDirtyFlags = -1L

    init {
        // Clears the root's plain tag, then setRootTag records this binding on the root so the
        // library can find it from the view.
        tagText.setTag(null)
        setRootTag(root)
        invalidateAll()
    }

    fun setAssignment(assignment: Assignment?) {
        this.assignment = assignment
        // Set under the lock because executeBindings reads and clears the flags under the same
        // lock.
        synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // The variable id is not checked, so any id binds the assignment; a value that is not an
        // Assignment throws ClassCastException.
        setAssignment(variable as Assignment?)
        return true
    }

    override fun invalidateAll() {
        // Replaces the flags with 2 instead of adding to them; mask 3 in executeBindings still
        // catches it.
        synchronized(this) { mDirtyFlags = 2L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { mDirtyFlags != 0L }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        // Reading and clearing the flags in one locked step leaves a fresh bit for the next pass
        // if a setter runs during this one.
        val dirtyFlags = synchronized(this) { mDirtyFlags.also { mDirtyFlags = 0L } }
        // 3 covers bits 1 and 2: after setAssignment the flags are 1 (1 and 3 gives 1), after
        // invalidateAll they are 2, and either case rebinds the text.
        if (dirtyFlags and 3L != 0L) {
            // A null assignment sets the text to null; otherwise pendingCount is the format
            // argument, so a count of 3 is formatted into the string as 3.
            TextViewBindingAdapter.setText(
                tagText,
                assignment?.let { tagText.context.getString(R.string.classroom_pending_assignments, it.pendingCount) },
            )
        }
    }
}
