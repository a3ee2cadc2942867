/*
 * Stands in for generated code: the binding the data-binding compiler writes for layout timer_view, the
 * learning timer chip that several screens include.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus

class TimerViewBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ViewDataBinding(bindingComponent, root, 0) {
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null))

    val iconView = bindings[1] as ImageView
    val timeText = bindings[2] as TextView
    private var dirty = false

    /** Whether the timer counts on this screen (the lesson) or only shows what is left. */
    var active: Boolean? = null
        set(value) { field = value; invalidateAll() }
    var clickHandler: Function0<*>? = null
        set(value) { field = value; invalidateAll() }
    var timerStatus: LearningTimerStatus? = null
        set(value) { field = value; invalidateAll() }
    var timerState: LearningTimerState? = null
        set(value) { field = value; invalidateAll() }
    var learningTime: LearningTime? = null
        set(value) { field = value; invalidateAll() }

    init {
        root.tag = null
        iconView.tag = null
        timeText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun executeBindings() {
        synchronized(this) { dirty = false }
        val handler = clickHandler
        root.setOnClickListener(if (handler == null) null else View.OnClickListener { handler.invoke() })
        root.isActivated = safeUnbox(active) && timerState == LearningTimerState.RUNNING
        // An unlimited user has no time to count down.
        val time = learningTime
        val text = if (timerStatus == LearningTimerStatus.UNLIMITED || time == null) null
        else "%d:%02d".format(time.remainingSeconds / 60, time.remainingSeconds % 60)
        TextViewBindingAdapter.setText(timeText, text)
        timeText.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
