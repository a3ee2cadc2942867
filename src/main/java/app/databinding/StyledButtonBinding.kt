/*
 * Binds a loading button made of a label, a Lottie spinner and a clickable frame, driven by five
 * values: enabled, text, style, click action and loading. Each setter stores its value, ORs its
 * bit into mDirtyFlags and requests a rebind. executeBindings then updates only the views whose
 * bits are set, and bit 0x20 from invalidateAll forces everything. Clicks on the frame go through
 * a ClickListener to onClick, which reads the current click action at click time.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.bindingadapters.StyledViewBindingAdapters
import app.bindingadapters.ViewBindingAdapters
import app.callback.ClickListener
import auth.state.ButtonStyle
import com.airbnb.lottie.LottieAnimationView
import kotlin.NoWhenBranchMatchedException

class StyledButtonBinding : LoadingButtonBinding, ClickListener.ClickHandler {
    private var mDirtyFlags: Long = -1
    private val mboundView0: FrameLayout
    private val mCallback40: View.OnClickListener

    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds)) {}

    /**
     * Receives the three mapped views: frame at 0, label at 1, spinner at 2; the ClickListener
     * built here calls back into onClick.
     */
    private constructor(
        bindingComponent: DataBindingComponent?,
        root: View,
        bindings: Array<Any>
    ) : super(
        bindingComponent,
        root,
        bindings[1] as TextView?,
        bindings[2] as LottieAnimationView?
    ) {
        labelView.tag = null
        spinnerView.tag = null
        mboundView0 = bindings[0] as FrameLayout
        mboundView0.tag = null
        setRootTag(root)
        mCallback40 = ClickListener(this, 1)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun setEnabled(enabled: Boolean?) {
        this.enabled = enabled
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x01L
        }
        notifyPropertyChanged(BR.enabled)
        requestRebind()
    }

    override fun setLoading(loading: Boolean?) {
        this.loading = loading
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(BR.loading)
        requestRebind()
    }

    override fun setText(text: String?) {
        this.text = text
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x02L
        }
        notifyPropertyChanged(BR.text)
        requestRebind()
    }

    /**
     * Bit 0x8 is tested by no mask in executeBindings, yet a new action still works because
     * onClick reads the field when clicked.
     */
    override fun setClickAction(clickAction: Function0<Unit?>?) {
        this.clickAction = clickAction
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x08L
        }
        notifyPropertyChanged(BR.clickAction)
        requestRebind()
    }

    override fun setStyle(style: ButtonStyle?) {
        this.style = style
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x04L
        }
        notifyPropertyChanged(BR.style)
        requestRebind()
    }

    /**
     * sourceId is ignored, and a null action makes the click do nothing.
     */
    override fun onClick(sourceId: Int) {
        val callback = this.clickAction
        callback?.invoke()
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val enabled = this.enabled
        val text = this.text
        val style = this.style
        val loading = this.loading
        // safeUnbox maps null to false. Example: loading = true gives isButtonClickable false, and
        // loading = null gives true.
        val isButtonEnabled = safeUnbox(enabled)
        val isButtonLoading = safeUnbox(loading)
        val isButtonClickable =
            if ((dirtyFlags and 0x30L) != 0L) !isButtonLoading else false
        if ((dirtyFlags and 0x24L) != 0L && style != null) {
            // Text colour and background follow the button style
            val context = labelView.context
            // Resource ids are chosen by ordinal, and an ordinal above 3 throws. Ordinals 1 and 3
            // share one background.
            val textColorId = when (style.ordinal) {
                0 -> 2131100583
                1 -> 2131100626
                2 -> 2131099804
                3 -> 2131099837
                else -> throw NoWhenBranchMatchedException()
            }
            labelView.setTextColor(ContextCompat.getColorStateList(context, textColorId))
            StyledViewBindingAdapters.setStyle(spinnerView, style)
            val backgroundContext = mboundView0.context
            val backgroundId = when (style.ordinal) {
                0 -> 2131232045
                1 -> 2131232069
                2 -> 2131231177
                3 -> 2131232069
                else -> throw NoWhenBranchMatchedException()
            }
            mboundView0.background = ContextCompat.getDrawable(backgroundContext, backgroundId)
        }
        // Enabled state goes to label and frame alike; clickability is driven separately by
        // loading.
        if ((dirtyFlags and 0x21L) != 0L) {
            labelView.isEnabled = isButtonEnabled
            mboundView0.isEnabled = isButtonEnabled
        }
        if ((dirtyFlags and 0x22L) != 0L) {
            TextViewBindingAdapter.setText(labelView, text)
        }
        // While loading, the label is hidden, the spinner is shown and the frame stops taking
        // clicks.
        if ((dirtyFlags and 0x30L) != 0L) {
            ViewBindingAdapters.setInvisible(labelView, isButtonLoading)
            ViewBindingAdapters.setVisible(spinnerView, isButtonLoading)
            mboundView0.setOnClickListener(mCallback40)
            mboundView0.isClickable = isButtonClickable
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return if (mDirtyFlags != 0L) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Replaces the flags with 32 (0x20), a bit included in every mask in executeBindings.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 32
        }
        requestRebind()
    }

    /**
     * No observable fields are registered, so nothing is handled here.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        /**
         * No included layouts or id-only views; mapBindings collects just the frame, label and
         * spinner.
         */
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        private val sViewsWithIds: SparseIntArray? = null
    }
}
