/*
 * Stands in for generated code: the binding of layout item_streak_day_mask, the mask over the days of the
 * previous or next week on a streak week card.
 */
package app.databinding

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.streak.WeekDirection

class StreakDayMaskBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ViewDataBinding(bindingComponent, root, 0) {
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null))

    val maskView = bindings[0] as ImageView
    private var dirty = false
    private var color: Int = 0
    private var icon: Drawable? = null
    private var direction: WeekDirection? = null

    init {
        maskView.tag = null
        setRootTag(root)
        invalidateAll()
    }

    fun setColor(color: Int) { this.color = color; invalidateAll() }
    fun setIcon(icon: Drawable?) { this.icon = icon; invalidateAll() }
    fun setDirection(direction: WeekDirection?) { this.direction = direction; invalidateAll() }

    override fun executeBindings() {
        synchronized(this) { dirty = false }
        maskView.setImageDrawable(icon)
        maskView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // The mask is drawn for the previous week and mirrored for the next one.
        maskView.scaleX = if (direction == WeekDirection.NEXT_WEEK) -1f else 1f
    }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
