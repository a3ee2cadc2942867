/*
 * Binds a StatusItem to a single status TextView. A null status hides the view. A status with
 * playAnimation clears the highlight and runs a delayed colour transition on the text and on the
 * background layers. Any other status sets the highlight from isReached. setStatus and
 * invalidateAll only set dirty bits and request a rebind, and executeBindings does the view work.
 */
package app.databinding

import com.belriria.student.BR
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.core.content.ContextCompat as ContextColors
import app.bindingadapters.AspectRatioAdapter
import streakui.StatusItem
import ui.ColorAnimationListener

/**
 * Index 0 in the binding array is the status TextView, and it is the only view this binding holds.
 */
class StatusBannerBinding private constructor(f: DataBindingComponent?, view: View, os: Array<out Any?>) :
        MilestoneItemBinding(0, view, f) {

    /**
     * Bit 0x1 marks a new status and 0x2 marks a full invalidation. executeBindings tests both
     * with mask 0x3.
     */
    private var mDirtyFlags: Long = -1L
    private val statusText: TextView

    constructor(f: DataBindingComponent?, view: View) :
            this(f, view, ViewDataBinding.mapBindings(f, view, 1, sIncludes, sViewsWithIds))

    override fun setVariable(variableId: Int, obj: Any?): Boolean =
            false

    /**
     * Each call marks the status dirty, so the next pass re-runs the animation check even when the
     * same item is set again.
     */
    override fun setStatus(status: StatusItem?) {
        this.status = status
        synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
        notifyPropertyChanged(BR.status)
        requestRebind()
    }

    /**
     * The mask is copied and cleared under the lock, so a status set during this pass schedules
     * another one.
     */
    public override fun executeBindings() {
        var mDirtyFlags = 0L
        synchronized(this) {
            mDirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }
        val status = this.status
        if ((mDirtyFlags and 0x3L) != 0L) {
            if (status == null) this.statusText.visibility = View.GONE
            else {
                this.statusText.visibility = View.VISIBLE
                this.statusText.text = status.title
                // The highlight is cleared first, and the animator then moves colours from the
                // from-values to the to-values.
                if (status.playAnimation) {
                    AspectRatioAdapter.setHighlighted(statusText, false)
                    val viewColorFrom = ContextColors.getColor(this.statusText.context, 2131100491)
                    val viewColorTo = ContextColors.getColor(this.statusText.context, 2131100490)
                    val gradientStartFrom = ContextColors.getColor(this.statusText.context, 2131100486)
                    val gradientEndFrom = ContextColors.getColor(this.statusText.context, 2131100484)
                    val accentColorFrom = ContextColors.getColor(this.statusText.context, 2131100485)
                    val gradientStartTo = ContextColors.getColor(this.statusText.context, 2131100489)
                    val gradientEndTo = ContextColors.getColor(this.statusText.context, 2131100487)
                    val accentColorTo = ContextColors.getColor(this.statusText.context, 2131100488)
                    // Layer 1 is the solid shape, layer 0 wraps a gradient in a RotateDrawable
                    val drawable = this.statusText.background.mutate() as? LayerDrawable ?: return
                    // The drawable is mutated first so the colour changes stay on this view's
                    // background. If the layers do not have the expected types, the method returns
                    // without animating. The flags are already cleared, so nothing retries until
                    // the status is set again.
                    val solid = drawable.getDrawable(1) as? GradientDrawable ?: return
                    val border = (drawable.getDrawable(0) as? RotateDrawable)?.drawable as? GradientDrawable ?: return
                    // Progress goes from 0 to 1 over 300ms after a 200ms delay, and the listener
                    // turns it into colours.
                    val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                        startDelay = 200L
                        duration = 300L
                    }
                    val viewEvaluator = ArgbEvaluator()
                    val gradientStartEvaluator = ArgbEvaluator()
                    val gradientEndEvaluator = ArgbEvaluator()
                    val accentEvaluator = ArgbEvaluator()
                    // Each colour pair has its own evaluator. The listener gets the text view, the
                    // solid layer and the gradient border to recolour on each frame.
                    animator.addUpdateListener(ColorAnimationListener(
                            viewEvaluator, viewColorFrom, viewColorTo,
                            statusText, gradientStartEvaluator, gradientStartFrom,
                            gradientStartTo, gradientEndEvaluator, gradientEndFrom, gradientEndTo,
                            accentEvaluator, accentColorFrom, accentColorTo, solid, border))
                    animator.start()
                } else AspectRatioAdapter.setHighlighted(statusText, status.isReached)
            }
        }
    }

    /**
     * No included bindings exist, so only this mask decides whether work is pending.
     */
    override fun hasPendingBindings(): Boolean = synchronized(this) {
        this.mDirtyFlags != 0L
    }

    override fun invalidateAll() {
        synchronized(this) { mDirtyFlags = 2L }
        requestRebind()
    }

    /**
     * No observable fields are registered, so outside changes never trigger a rebind.
     */
    override fun onFieldChange(fieldId: Int, obj: Any?, index: Int): Boolean =
            false

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        private val sViewsWithIds: SparseIntArray? = null
    }

    /**
     * The root tag is set and the first full bind is scheduled once the text view is taken from
     * the binding array.
     */
    init {
        statusText = os[0] as TextView
        statusText.setTag(null)
        setRootTag(view)
        invalidateAll()
    }

}
