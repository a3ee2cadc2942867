/*
 * Binds an icon, a step number and a description to a three-view item layout, and redraws only the
 * views whose inputs changed. Each setter stores its value in the base class, ORs one bit into
 * mDirtyFlags under the binding's lock and requests a rebind. executeBindings then swaps the flags
 * to zero and writes each value whose bit, or the full-refresh bit 8, is set. invalidateAll sets
 * bit 8, which every view update tests, so the first pass fills all three views.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.google.android.material.imageview.ShapeableImageView
import adapters.TextBindingAdapter
import level.CurrentLevelMapper
import com.belriria.student.R

/**
 * mapBindings in the secondary constructor fills the array; slot 0 is the root, and slots 1, 2, 3
 * and 5 go to the base class.
 */
class ExerciseIconTextBinding private constructor(
    component: DataBindingComponent?, root: View, bindings: Array<Any?>
) : IconTextBindingBase(
    component,
    root,
    bindings[5] as View,
    bindings[1] as ShapeableImageView,
    bindings[2] as TextView,
    bindings[3] as TextView
) {
    constructor(component: DataBindingComponent?, root: View) : this(
        component, root, mapBindings(component, root, 6, sIncludes, sViewsWithIds)
    )

    /**
     * Bits are 1 step number, 2 description, 4 icon model and 8 full refresh; the starting -1 is
     * replaced when init calls invalidateAll.
     */
    private var mDirtyFlags = -1L
    private val rootBinding = bindings[0] as ConstraintLayout

    init {
        iconImage.tag = null
        stepNumberText.tag = null
        rootBinding.tag = null
        descriptionText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun setStepNumber(stepNumber: Int?) {
        this.stepNumber = stepNumber
        synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
        notifyPropertyChanged(BR.stepNumber)
        requestRebind()
    }

    override fun setDescription(description: String?) {
        this.description = description
        synchronized(this) { mDirtyFlags = mDirtyFlags or 2L }
        notifyPropertyChanged(BR.description)
        requestRebind()
    }

    override fun setIconModel(iconModel: CurrentLevelMapper?) {
        this.iconModel = iconModel
        synchronized(this) { mDirtyFlags = mDirtyFlags or 4L }
        notifyPropertyChanged(BR.iconModel)
        requestRebind()
    }

    override fun executeBindings() {
        val stepNumber: Int
        val description: String?
        val iconModel: CurrentLevelMapper?
        val dirtyFlags = synchronized(this) {
            val flags = this.mDirtyFlags
            this.mDirtyFlags = 0L
            flags
        }
        // safeUnbox turns a null step number into 0, so the text then reads "0".
        stepNumber = safeUnbox(this.stepNumber)
        description = this.description
        iconModel = this.iconModel
        // Mask 12 is icon bit 4 plus full refresh 8; with no icon model the fallback drawable is
        // set.
        if ((dirtyFlags and 12L) != 0L) {
            iconImage.setImageResource(iconModel?.iconRes ?: 2131232113)
        }
        // Mask 9 is step bit 1 plus 8, and mask 10 below is description bit 2 plus 8.
        if ((dirtyFlags and 9L) != 0L) {
            // The value is shown as its decimal text
            stepNumberText.setText(stepNumber.toString())
        }
        if ((dirtyFlags and 10L) != 0L) {
            TextBindingAdapter.setText(descriptionText, description)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) return true
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) { this.mDirtyFlags = 8L }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts?
        private val sViewsWithIds: SparseIntArray

        init {
            sIncludes = null
            sViewsWithIds = SparseIntArray().apply {
                put(R.id.iconImageText, 4)
                put(R.id.iconImage, 5)
            }
        }
    }
}
