/*
 * Binds one class-list row to a ClassListItem.Entry. The row shows the email, the class name, a
 * language icon and an included assignment-tag binding. Dirty bits record what changed: 0x1 for
 * local field 0, 0x2 for a new item from setVariable, and 0x4 for invalidateAll. executeBindings
 * snapshots and clears these bits under the lock, then rewrites the views only when 0x2 or 0x4 is
 * set. The included binding is invalidated, checked and executed together with this one, so it
 * rebinds in step with the row.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import app.assignment.Assignment
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.feature.classroom.class_list.ClassListItem

// The views are mapped once and shared between the super call and init.
class ClassListItemBinding private constructor(
    bindingComponent: DataBindingComponent?,
    rootView: View,
    bindings: Array<Any?>
) : ClassListItemBaseBinding(
    component = bindingComponent,
    root = rootView,
    sentenceDrag = bindings[5] as AssignmentTagBinding,
    lottie = bindings[4] as ShapeableImageView,
    emailInput = bindings[2] as MaterialTextView,
    className = bindings[3] as MaterialTextView
) {

    /**
     * Maps the inflated row into 6 binding slots, using sIncludes to reach the included tag
     * layout. Slots 2 to 5 feed the superclass, and slots 0 and 1 are the two constraint layouts
     * stored in init.
     */
    constructor(
        bindingComponent: DataBindingComponent?,
        @NonNull rootView: View
    ) : this(
        bindingComponent,
        rootView,
        ViewDataBinding.mapBindings(
            bindingComponent,
            rootView,
            6,
            sIncludes,
            sViewsWithIds
        )
    )

    /**
     * Starts with every bit set, but init calls invalidateAll, which replaces this with 0x4 before
     * the first bind.
     */
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout
    private val mboundView1: ConstraintLayout

    init {
        // Registers the included tag binding as a child of this binding, so later calls can reach
        // it as sentenceDrag.
        setContainedBinding(this.sentenceDrag)

        this.lottie.setTag(null)

        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.setTag(null)

        mboundView1 = bindings[1] as ConstraintLayout
        mboundView1.setTag(null)

        this.emailInput.setTag(null)
        this.className.setTag(null)
        setRootTag(rootView)

        // Sets the 0x4 bit and requests the first bind once every view field has been assigned.
        this.invalidateAll()
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // The included binding gets the same owner, so anything it observes follows this row's
        // lifecycle.
        this.sentenceDrag.setLifecycleOwner(lifecycleOwner)
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        // The row counts as pending while any own bit is set or while the included tag binding
        // still has work.
        return this.sentenceDrag.hasPendingBindings()
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: a full invalidation replaces any partial bits, and 0x4
            // alone satisfies the 0x6 mask in executeBindings.
            mDirtyFlags = 0x4L
        }
        this.sentenceDrag.invalidateAll()
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            // Only local field 0 is handled; with field id 0 it sets bit 0x1, and every other id
            // reports no change.
            0 -> return onAssignmentChanged(fieldId)
        }
        return false
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Only the item id is handled: a non-null value that isn't a ClassListItem.Entry throws
        // ClassCastException. Otherwise the item is stored, 0x2 is set and true is returned.
        if (variableId != BR.item) return false
        this.item = variable as ClassListItem.Entry?

        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(BR.item)
        requestRebind()
        return true
    }

    private fun onAssignmentChanged(fieldId: Int): Boolean {
        return when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x1L
                }
                true
            }
            else -> false
        }
    }

    override fun executeBindings() {

        var kE: String? = null

        var kEDashGetValue: Assignment? = null
        var kBoxedValue: TargetLanguage? = null

        var kECGetValue0: String? = null

        // Reading and clearing under the same lock ensures that a bit set by another thread after
        // this point survives for the next pass.
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0
            flags
        }

        val item = this.item

        // The mask 0x6 covers only the item bit (0x2) and the invalidate bit (0x4). For example,
        // after setVariable the flags are 0x2, so all four values are read from the item.
        if (dirtyFlags and 0x6L != 0L) {

            // With a null item every local stays null, so the texts are cleared and the assignment
            // tag receives null.
            if (item != null) {

                kECGetValue0 = item.email

                kEDashGetValue = item.assignment
                kE = item.className
                kBoxedValue = item.language
            }
        }

        if (dirtyFlags and 0x6L != 0L) {

            this.sentenceDrag.setAssignment(kEDashGetValue)
            this.lottie.let {
                val language = kBoxedValue
                // A null language leaves the previous icon in place instead of clearing it.
                if (language != null) {
                    it.setImageResource(language.selectedIconRes)
                }
            }

            TextViewBindingAdapter.setText(this.emailInput, kECGetValue0)
            TextViewBindingAdapter.setText(this.className, kE)
        }

        // Runs the included binding's own pending work on every pass, even when none of this row's
        // bits were set.
        executeBindingsOn(this.sentenceDrag)
    }

    companion object {
        // Static members
        private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(6)

        /**
         * Left null, so every view is located through its binding tag rather than by id.
         */
        private val sViewsWithIds: SparseIntArray? = null


        init {
            // Declares that view slot 1 contains the included item_assignment_tag layout, whose
            // binding is placed in slot 5.
            sIncludes.setIncludes(1, arrayOf("item_assignment_tag"), intArrayOf(5), intArrayOf(2131558577))
        }

    }
}
