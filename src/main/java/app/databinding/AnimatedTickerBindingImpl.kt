/*
 * Stands in for generated code: the binding of layout practice_vocabulary_strength_header, the vocabulary
 * strength (the share learnt) with the button that starts the passive practice.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.R
import com.robinhood.ticker.TickerView
import practice.expressions.PracticeExpressionsView
import kotlin.math.roundToInt

/**
 * The view array holds the root container at 0, the included loading button at 1, then the
 * divider, label, ticker and animation at 2 to 5, matching the casts.
 */
class AnimatedTickerBindingImpl private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) :
    AnimatedTickerBinding(
        bindingComponent, root, bindings[1] as LoadingButtonBinding, bindings[2] as View, bindings[3] as TextView,
        bindings[0] as ConstraintLayout, bindings[4] as TickerView, bindings[5] as LottieAnimationView,
    ) {
    /**
     * Maps six views under the root once; the includes table places the loading_button layout at
     * index 1.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, null))

    /**
     * Set by anything that needs the label, button style, text and click action applied again;
     * executeBindings clears it.
     */
    private var dirty = true

    /**
     * Clears the views' tags, registers the included button as a child binding and marks
     * everything dirty, so the first bind is a full one.
     */
    init {
        divider.tag = null
        label.tag = null
        ticker.tag = null
        animation.tag = null
        container.tag = null
        setContainedBinding(loadingButton)
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Marks dirty because the click action captures the view model and must be rebuilt.
     */
    override fun setViewModel(viewModel: PracticeExpressionsView?) {
        this.viewModel = viewModel
        dirty = true
        requestRebind()
    }

    /**
     * The included button gets the same owner, so its own flows follow this screen's lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        loadingButton.lifecycleOwner = lifecycleOwner
    }

    /**
     * Registers both flows again on every bind under local ids 0 and 1, so their emissions reach
     * onFieldChange.
     */
    override fun executeBindings() {
        val viewModel = viewModel
        val statistics = viewModel?.expressionStatistics
        val enabled = viewModel?.isStartPassiveExpressionsLessonButtonEnabled
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, statistics)
        ViewDataBindingKtx.updateStateFlowRegistration(this, 1, enabled)
        // With progress 0.456 this gives 45.6, rounded to 46, shown as "46%"; with no statistics
        // yet it shows "0%".
        ticker.text = "${((statistics?.value?.progress ?: 0f) * 100).roundToInt()}%"
        if (dirty) {
            label.setText(R.string.practice_strength)
            loadingButton.setStyle(auth.state.ButtonStyle.PRIMARY)
            loadingButton.setText(root.context.getString(R.string.practice_start_passive))
            loadingButton.setClickAction(viewModel?.let { { it.onStartPassiveExpressionsLessonButtonClicked() } })
            dirty = false
        }
        // The button stays disabled until the flow holds true.
        loadingButton.setEnabled(enabled?.value ?: false)
        executeBindingsOn(loadingButton)
    }

    override fun invalidateAll() {
        dirty = true
        loadingButton.invalidateAll()
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty || loadingButton.hasPendingBindings()

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    /**
     * Only the two registered flows count; returning true asks for a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = (localFieldId in 0..1).also { if (it) dirty = true }

    companion object {
        /**
         * The loading_button layout sits inside the root at index 0 and binds at index 1.
         */
        private val includes = androidx.databinding.ViewDataBinding.IncludedLayouts(6).apply {
            setIncludes(0, arrayOf("loading_button"), intArrayOf(1), intArrayOf(R.layout.loading_button))
        }
    }
}
