/*
 * Binds the paywall price section: a price line built from the view model's selected product, plus
 * an included loading button with fixed defaults and a close action. Setting the view model sets a
 * dirty bit and requests a rebind. executeBindings then registers the selected-product StateFlow
 * as local field 1. Later emissions reach onFieldChange, set bit 0x2 and cause another pass. The
 * included button binding is registered as contained, invalidated alongside this one, given the
 * same lifecycle owner and executed after this binding's own views.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import auth.state.ButtonStyle
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.StateFlow
import paywall.PaywallViewModel
import spans.TextSpans

/**
 * The mapped array holds the root at index 0, the price text at 1, the included button binding at
 * 2 and the bar placeholder at 3. Indexes 4 and 5 are mapped but not kept.
 */
class PaywallPriceBinding private constructor(component:DataBindingComponent?, view:View, bindings:Array<Any?>):PaywallPriceBindingBase(component, view, bindings[2] as LoadingButtonBinding, bindings[1] as TextView, bindings[3] as View) {

    constructor(component:DataBindingComponent?, view:View) : this(component, view, ViewDataBinding.mapBindings(component, view, 6, sIncludes, sViewsWithIds))

    /**
     * Cached across rebinds and reused for each new view model.
     */
    private var closeButtonListener:PaywallPriceBinding.CloseButtonListener? = null
    /**
     * Bit 0x1 marks the loading state (local field 0), 0x2 a product flow change, 0x4 the view
     * model and 0x8 a full invalidation.
     */
    private var mDirtyFlags:Long = -1

    private val container:ConstraintLayout

    init {
        // Registers the included button binding as a child of this binding.
        setContainedBinding(loadingButton)
        priceText.setTag(null)
        container = bindings[0] as ConstraintLayout
        container.setTag(null)
        setRootTag(view)
        invalidateAll()
    }

    /**
     * Always false, because the view model arrives only through setViewModel.
     */
    public override fun setVariable(variableId:Int, variable:Any?):Boolean {
        return false
    }
    override fun setViewModel(viewModel:PaywallViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        notifyPropertyChanged(BR.viewModel)
        super.requestRebind()
    }
    /**
     * Only BR._all sets bit 0x1. Any other field id returns false, so no rebind follows.
     */
    fun onChangeLoadingState(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x1L
                }
                return true
            }
        }
        return false
    }
    public override fun executeBindings() {
        var dirtyFlags:Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var viewModel:PaywallViewModel? = viewModel
        var viewModelOnCloseClickedLambda:PaywallPriceBinding.CloseButtonListener? = null
        var viewModelSelectedProductValue:Product? = null
        // 0xe covers bits 0x2, 0x4 and 0x8. The flow is re-registered and read on any of them.
        if ((dirtyFlags and 0xeL) != 0L) {
            // 0xc leaves out 0x2, so a price emission does not rebuild the close listener.
            if ((dirtyFlags and 0xcL) != 0L) {
                if (viewModel != null) {
                    var viewModelOnCloseClickedLambdaOld:PaywallPriceBinding.CloseButtonListener? = closeButtonListener
                    if (viewModelOnCloseClickedLambdaOld == null) {
                        viewModelOnCloseClickedLambdaOld = CloseButtonListener()
                        closeButtonListener = viewModelOnCloseClickedLambdaOld
                    }
                    // Stores the non-null view model in the cached listener and returns that same
                    // instance.
                    viewModelOnCloseClickedLambda = viewModelOnCloseClickedLambdaOld.withValue(viewModel)
                }
            }
            var viewModelSelectedProductValueFlow:StateFlow<Product?>? = null
            if (viewModel != null) {
                viewModelSelectedProductValueFlow = viewModel.selectedProductValue
            }
            // Under local id 1 this replaces the previous flow observation, or removes it when the
            // flow is null. That is why onFieldChange handles id 1.
            ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelSelectedProductValueFlow)
            if (viewModelSelectedProductValueFlow != null) {
                // Reads the current value directly. A null product leaves priceText unchanged.
                viewModelSelectedProductValue = viewModelSelectedProductValueFlow.value
            }
        }
        // These button defaults are applied only on a full invalidation.
        if ((dirtyFlags and 0x8L) != 0L) {
            this.loadingButton.setEnabled(true)
            this.loadingButton.setLoading(false)
            this.loadingButton.setText(root.resources.getString(2132017551))
            this.loadingButton.setStyle(ButtonStyle.PRIMARY)
        }
        if ((dirtyFlags and 0xcL) != 0L) {
            this.loadingButton.setClickAction(viewModelOnCloseClickedLambda)
        }
        if ((dirtyFlags and 0xeL) != 0L) {
            val priceText:TextView = this.priceText
            if (viewModelSelectedProductValue != null) {
                val formattedPrice = viewModelSelectedProductValue.formattedPrice
                val intervalInMonths = viewModelSelectedProductValue.intervalInMonths
                val subscription = viewModelSelectedProductValue.type.isSubscription
                val context = priceText.context
                // The price label depends on the billing interval; only one-time products may have another interval
                val intervalPrice:String = when (intervalInMonths) {
                    1 -> context.getString(2132017982, formattedPrice)
                    3 -> context.getString(2132017975, formattedPrice)
                    6 -> context.getString(2132017977, formattedPrice)
                    12 -> context.getString(2132017984, formattedPrice)
                    else -> {
                        if (subscription) {
                            throw IllegalArgumentException("Invalid interval at product price!")
                        }
                        context.getString(2132017979, formattedPrice)
                    }
                }
                // The interval string fills both format arguments.
                priceText.setText(priceText.resources.getString(2132017552, intervalPrice, intervalPrice))
                // Reads the formatted text back from the view, so the span call receives exactly
                // what is shown.
                val text = priceText.text.toString()
                val spanText = priceText.resources.getString(2132018201)
                TextSpans.applySpan(priceText, text, spanText)
            }
        }
        // The included binding runs after this binding's views are set.
        executeBindingsOn(loadingButton)
    }
    override fun hasPendingBindings():Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        // Work counts as pending while the included binding has any left.
        if (loadingButton.hasPendingBindings()) {
            return true
        }
        return false
    }
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L
        }
        // Invalidation reaches the included binding too, so both rebind in full.
        loadingButton.invalidateAll()
        super.requestRebind()
    }
    /**
     * Local field 0 is the loading state and 1 is the selected-product flow. Only BR._all marks
     * either one as dirty.
     */
    public override fun onFieldChange(localFieldId:Int, `object`:Any?, fieldId:Int):Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeLoadingState(fieldId)
            }
            1 -> {
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x2L
                    }
                    return true
                }
            }
        }
        return false
    }
    override fun setLifecycleOwner(lifecycleOwner:LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // The included binding gets the same owner as this one.
        loadingButton.setLifecycleOwner(lifecycleOwner)
    }
    /**
     * Holds the last view model and calls onCloseClicked on it. withValue returns null for a null
     * view model, so the listener is handed out only while it holds one.
     */
    class CloseButtonListener : () -> Unit {
        private var value:PaywallViewModel? = null
        fun withValue(value:PaywallViewModel?):PaywallPriceBinding.CloseButtonListener? {
            this.value = value
            return  (if (value == null) null else this)
        }
        public override fun invoke() {
            this.value!!.onCloseClicked()
        }

    }

    companion object  {
        /**
         * Six bindings in total. The loading_button layout is included at index 2 within the root
         * at index 0.
         */
        private val sIncludes:ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(6)
        private val sViewsWithIds:SparseIntArray
        init {
            sIncludes.setIncludes(0, arrayOf("loading_button"), intArrayOf(2), intArrayOf(R.layout.loading_button))
            sViewsWithIds = SparseIntArray()
            // The remaining views are mapped by id to indexes 3, 4 and 5.
            sViewsWithIds.put(R.id.bar_placeholder, 3)
            sViewsWithIds.put(R.id.scroll_content_container, 4)
            sViewsWithIds.put(R.id.scroll_view, 5)
        }
    }

}
