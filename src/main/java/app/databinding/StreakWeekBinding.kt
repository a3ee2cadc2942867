/*
 * Binds a week streak card made of two included day-mask layouts for the previous and next week,
 * an action button and an overlay, fed by a card view model and a nullable enabled flag. Bit 0x1
 * marks the view model's next-week-selected flow, 0x2 marks setEnabled, 0x4 marks setViewModel and
 * 0x8 marks a full refresh. executeBindings clears the bits under the lock and updates only what
 * the set bits touch. The included bindings share this binding's refresh, lifecycle owner and
 * pending state, and they are executed after this binding's own views. Clicks on the action button
 * go to the view model.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import app.bindingadapters.AspectRatioAdapter
import app.callback.ClickListener
import card.CardViewModel
import app.streak.WeekDirection
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.R
import com.belriria.student.custom_view.button.CustomButton
import kotlinx.coroutines.flow.StateFlow

public class StreakWeekBinding private constructor(
    component: DataBindingComponent?,
    view: View,
    os: Array<Any?>
) : ButtonBarBinding(component, view, os[8] as LinearLayout, os[3] as CustomButton, os[2] as FrameLayout), ClickListener.ClickHandler {
    private val boundView0: ConstraintLayout
    private val boundView1: ConstraintLayout
    private val boundView11: StreakDayMaskBinding
    private val boundView12: StreakDayMaskBinding
    private var dirtyFlags: Long = -1L
    private val callback83: View.OnClickListener

    public constructor(component: DataBindingComponent?, view: View) :
        this(component, view, ViewDataBinding.mapBindings(component, view, 12, sIncludes, sViewsWithIds))

    init {
        val boundView10: ConstraintLayout = os[11] as ConstraintLayout
        val boundView5: TextView = os[10] as TextView
        val constrainedHorizontally: Space = os[6] as Space
        val title: TextView = os[9] as TextView
        val boundView6: LottieAnimationView = os[7] as LottieAnimationView
        this.boundView0 = os[0] as ConstraintLayout
        this.boundView0.setTag(null)
        this.boundView1 = os[1] as ConstraintLayout
        this.boundView1.setTag(null)
        this.boundView11 = os[4] as StreakDayMaskBinding
        // Registering the included binding as contained lets this binding drive its rebinding
        // through executeBindingsOn.
        setContainedBinding(this.boundView11)
        this.boundView12 = os[5] as StreakDayMaskBinding
        setContainedBinding(this.boundView12)
        this.actionButton.setTag(null)
        this.overlay.setTag(null)
        this.setRootTag(view)
        // listeners
        this.callback83 = ClickListener(this, 1)
        invalidateAll()
    }
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        // Pending work in either included binding also counts as pending here, so waiting on this
        // binding covers the day masks too.
        if (boundView11.hasPendingBindings()) {
            return true
        }
        if (boundView12.hasPendingBindings()) {
            return true
        }
        return false
    }
    public override fun invalidateAll() {
        synchronized(this) {
            // Assigned rather than or-ed. Bit 0x8 is inside both the enabled mask 0xa and the view
            // model mask 0xd, so a full refresh also re-reads the flow and re-applies the enabled
            // state.
            dirtyFlags = 0x8
        }
        // The included bindings are invalidated as well, so their views refresh in the same pass.
        boundView11.invalidateAll()
        boundView12.invalidateAll()
        requestRebind();
    }
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Only local field 0, the next-week-selected flow registered in executeBindings, is
        // observed, and only its fieldId 0 sets bit 0x1.
        when (localFieldId) {
            0 -> {
                `object` as StateFlow<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x1
                    }
                    return true
                }
            }
        }
        return false
    }
    public override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?): Unit {
        // Forwarded so that the included bindings observe their data with the same owner as this
        // one.
        super.setLifecycleOwner(lifecycleOwner)
        this.boundView11.setLifecycleOwner(lifecycleOwner)
        this.boundView12.setLifecycleOwner(lifecycleOwner)
    }

    public override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Values arrive only through the typed setters, so every generic id reports not handled.
        return false
    }

    public override fun setEnabled(enabled: Boolean?) {
        this.enabled = enabled
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2
        }
        notifyPropertyChanged(BR.enabledState)
        super.requestRebind()
    }

    public override fun setViewModel(viewModel: CardViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x4
        }
        notifyPropertyChanged(BR.viewModel)
        super.requestRebind()
    }

    public override fun executeBindings(): Unit {
        var dirtyFlagsV: Long
        synchronized(this) {
            // Read and clear dirty flags
            dirtyFlagsV = this.dirtyFlags
            this.dirtyFlags = 0
        }
        val enabled = this.enabled
        val viewModel = this.viewModel
        var nextWeekSelected = false
        // 0xa means setEnabled or a full refresh. A null enabled flag unboxes to false, so the
        // button stays disabled until a non-null true is set.
        val enabledDirty = dirtyFlagsV and 0xaL
        val enabledValue = if (enabledDirty != 0L) ViewDataBinding.safeUnbox(enabled) else false
        // 0xd means a flow emission, a new view model or a full refresh. A null view model gives a
        // null flow, which reads as false and clears the registration for id 0.
        val viewModelDirty = dirtyFlagsV and 0xdL
        if (viewModelDirty != 0L) {
            val nextWeekSelectedFlow = viewModel?.isNextWeekSelected()
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, nextWeekSelectedFlow)
            nextWeekSelected = ViewDataBinding.safeUnbox(nextWeekSelectedFlow?.value)
        }
        // Static setup that runs only on a full refresh. Both masks get the same color and icon
        // literals and differ only in direction, and the click listener and overlay aspect ratio
        // are applied here once.
        if (dirtyFlagsV and 0x8L != 0L) {
            this.boundView11.setColor(getColorFromResource(getRoot(), 2131099699))
            this.boundView11.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), 2131232094))
            this.boundView11.setDirection(WeekDirection.PREVIOUS_WEEK)
            this.boundView12.setColor(getColorFromResource(getRoot(), 2131099699))
            this.boundView12.setIcon(AppCompatResources.getDrawable(getRoot().getContext(), 2131232094))
            this.boundView12.setDirection(WeekDirection.NEXT_WEEK)
            this.actionButton.setOnClickListener(callback83)
            AspectRatioAdapter.setAspectRatio(this.overlay, "1:1.3", "1:1")
        }
        if (viewModelDirty != 0L) {
            val actionButton: CustomButton = this.actionButton
            // Uses the first string literal when the next week is selected and the second
            // otherwise, so the text follows each flow emission.
            actionButton.setText(actionButton.getContext().getString(if (nextWeekSelected) 2132017392 else 2132017180))
        }
        if (enabledDirty != 0L) {
            this.actionButton.setEnabled(enabledValue)
        }
        // The included bindings run after this binding has set their color, icon and direction, so
        // those values take effect in the same pass.
        executeBindingsOn(this.boundView11)
        executeBindingsOn(this.boundView12)
    }
    /**
     * sourceId is ignored because only the action button uses this handler. With no view model
     * set, the click does nothing.
     */
    public override fun onClick(sourceId: Int): Unit {
        var viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onActionButtonClick();
        }
    }

    companion object {
        @JvmStatic private val sIncludes: ViewDataBinding.IncludedLayouts?
        @JvmStatic private val sViewsWithIds: SparseIntArray?
        init {
            sIncludes = ViewDataBinding.IncludedLayouts(12)
            // Layout slot 1 hosts two includes of the same day-mask layout, which are placed into
            // slots 4 and 5 of the mapped array.
            sIncludes!!.setIncludes(1,
                arrayOf("item_streak_day_mask", "item_streak_day_mask"),
                intArrayOf(4, 5),
                intArrayOf(R.layout.item_streak_day_mask, R.layout.item_streak_day_mask))
            sViewsWithIds = SparseIntArray()
            // Views found by id fill slots 6 to 11, and slot 8 becomes the base class's next-week
            // layout.
            sViewsWithIds!!.put(R.id.day0, 6)
            sViewsWithIds!!.put(R.id.icon, 7)
            sViewsWithIds!!.put(R.id.layoutNextWeek, 8)
            sViewsWithIds!!.put(R.id.texto, 9)
            sViewsWithIds!!.put(R.id.layoutPreviousWeek, 10)
            sViewsWithIds!!.put(R.id.image, 11)
        }
    }
}
