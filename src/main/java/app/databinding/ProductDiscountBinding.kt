/*
 * Binds a discount panel to a PaymentViewModel. It observes the product StateFlow, hands the
 * product to an included discount coupon binding, fills the discount text and wires an included
 * loading button to the view model's continue callback. Setters and change callbacks OR bits into
 * mDirtyFlags under the lock. executeBindings swaps the flags out, uses masks to pick what to
 * update, then runs both child bindings. Bits are 0x1 coupon include, 0x2 button include, 0x4
 * product flow, 0x8 view model and 0x10 full invalidation.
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
import app.payment.PaymentViewModel
import auth.state.ButtonStyle
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.model.billing.Product

/**
 * Index 3 is the button container and 5 its loading-button include, 4 the coupon include inside
 * layout 1, 2 the discount text and 6 a view found by id. Indices 0 and 1 are plain layouts, and 7
 * to 12 are mapped but not passed on.
 */
class ProductDiscountBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any>
) : ProductDiscountBindingBase(
    bindingComponent,
    root,
    bindings[3] as ConstraintLayout?,
    bindings[5] as LoadingButtonBinding?,
    bindings[4] as DiscountCouponBinding?,
    bindings[2] as TextView?,
    bindings[6] as View?
) {
    private var mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0: ContinueClickListener? = null
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout
    private val mboundView1: ConstraintLayout

    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            13,
            sIncludes,
            sViewsWithIds
        )
    ) {
    }

    init {
        continueButtonContainer.tag = null
        setContainedBinding(continueButtonBinding)
        setContainedBinding(discountCouponBinding)
        discountText.tag = null
        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.tag = null
        mboundView1 = bindings[1] as ConstraintLayout
        mboundView1.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun setViewModel(viewModel: PaymentViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Answers only BR._all, like onChangeDiscountCoupon; bits 0x1 and 0x2 are in no
     * executeBindings mask, so they only mark pending work.
     */
    fun onChangeLoadingButton(fieldId: Int): Boolean {
        if (fieldId != BR._all) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        return true
    }

    fun onChangeDiscountCoupon(fieldId: Int): Boolean {
        if (fieldId != BR._all) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        return true
    }

    /**
     * Example: the product flow emits, setting 0x4. Then 0x4 & 0x1c is nonzero but 0x4 & 0x18 is
     * zero. So the product is re-read and the coupon and text are updated, while the click action
     * and static button setup are skipped.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val viewModel: PaymentViewModel? = this.viewModel
        var continueClickAction: ContinueClickListener? = null
        var product: Product? = null
        if ((dirtyFlags and 0x1cL) != 0L) {
            if ((dirtyFlags and 0x18L) != 0L && viewModel != null) {
                var listener = mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0
                if (listener == null) {
                    listener = ContinueClickListener()
                    mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0 = listener
                }
                continueClickAction = listener.withViewModel(viewModel)
            }
            // Re-read for any of bits 0x4, 0x8 or 0x10, re-registering slot VIEW_MODEL_PRODUCT so
            // later emissions return through onFieldChange; a null view model gives a null
            // product.
            val productFlow = viewModel?.getProduct()
            ViewDataBindingKtx.updateStateFlowRegistration(this, VIEW_MODEL_PRODUCT, productFlow)
            product = productFlow?.value
        }
        // Static button setup, applied only after invalidateAll.
        if ((dirtyFlags and 0x10L) != 0L) {
            continueButtonBinding.setEnabled(true)
            continueButtonBinding.setLoading(false)
            continueButtonBinding.setText(root.getResources().getString(R.string.continue1))
            continueButtonBinding.setStyle(ButtonStyle.PRIMARY)
        }
        if ((dirtyFlags and 0x18L) != 0L) {
            continueButtonBinding.setClickAction(continueClickAction)
        }
        if ((dirtyFlags and 0x1cL) != 0L) {
            discountCouponBinding.setProduct(product)
            val discountText = this.discountText
            // A null product is still passed to the coupon binding, but the discount text keeps
            // what it last showed. Otherwise the text is formatted from a string resource with the
            // discount percentage as its argument.
            if (product != null) {
                discountText.text = discountText.resources.getString(2132017436, product.discountPercentage)
            }
        }
        executeBindingsOn(discountCouponBinding)
        executeBindingsOn(continueButtonBinding)
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (discountCouponBinding.hasPendingBindings()) {
            return true
        }
        return if (continueButtonBinding.hasPendingBindings()) {
            true
        } else {
            false
        }
    }

    /**
     * Replaces the flags with 0x10, which is in every mask, then invalidates both children.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10
        }
        discountCouponBinding.invalidateAll()
        continueButtonBinding.invalidateAll()
        requestRebind()
    }

    /**
     * Returns true only for BR._all on a known slot; other field ids fall through to false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            DISCOUNT_COUPON -> return onChangeDiscountCoupon(fieldId)
            LOADING_BUTTON -> return onChangeLoadingButton(fieldId)
            VIEW_MODEL_PRODUCT -> {
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x4L
                    }
                    return true
                }
            }
        }
        return false
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        discountCouponBinding.setLifecycleOwner(lifecycleOwner)
        continueButtonBinding.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Wraps onContinueButtonClicked as the Function0 the loading button takes. withViewModel
     * returns null for a null view model, and invoke dereferences the stored one with !!.
     */
    class ContinueClickListener : Function0<Unit?> {
        private var value: PaymentViewModel? = null
        fun withViewModel(value: PaymentViewModel?): ContinueClickListener? {
            this.value = value
            return if (value == null) {
                null
            } else this
        }

        override fun invoke(): Unit? {
            value!!.onContinueButtonClicked()
            return null
        }
    }

    companion object {
        private val VIEW_MODEL_PRODUCT = 2
        private val LOADING_BUTTON = 1
        private val DISCOUNT_COUPON = 0

        /**
         * Thirteen views are mapped. Layout 1 includes the coupon at 4, layout 3 includes the
         * loading button at 5, and the views found by id sit at 6 to 12.
         */
        private val sIncludes = ViewDataBinding.IncludedLayouts(13)
        private val sViewsWithIds: SparseIntArray

        init {
            sIncludes.setIncludes(1, arrayOf("discount_coupon"), intArrayOf(4), intArrayOf(2131558474))
            sIncludes.setIncludes(3, arrayOf("loading_button"), intArrayOf(5), intArrayOf(2131558657))
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(2131362395, 6)
            sViewsWithIds.put(2131362993, 7)
            sViewsWithIds.put(2131361986, 8)
            sViewsWithIds.put(2131362452, 9)
            sViewsWithIds.put(2131363137, 10)
            sViewsWithIds.put(2131363054, 11)
            sViewsWithIds.put(2131362425, 12)
        }
    }
}
