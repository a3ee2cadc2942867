/*
 * Binds a third-party login screen to a ThirdPartyLoginViewModel. The current ThirdPartyLoginType,
 * read from a StateFlow, chooses the title and subtitle strings, whether the welcome view shows
 * and the continue button's visibility. setViewModel and flow emissions set dirty bits and request
 * a rebind, and executeBindings applies them once a non-null type is present. A click on the
 * continue button goes through a ClickListener back into onClick, which calls onDismiss on the
 * current view model.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.recyclerview.widget.RecyclerView
import binding.BindingAdapters
import app.callback.ClickListener
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import kotlinx.coroutines.flow.StateFlow
import thirdpartylogin.ThirdPartyLoginViewModel

class ThirdPartyLoginBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ThirdPartyLoginBinding(
    bindingComponent,
    root,
    bindings[5] as RecyclerView,
    bindings[3] as TextView,
    bindings[1] as View,
    bindings[4] as TextView,
    bindings[2] as TextView
), ClickListener.ClickHandler {

    /**
     * Bits are 1 login type flow, 2 view model and 4 full rebind, and all of them start set.
     */
    private var mDirtyFlags = -1L
    private val mboundView0: ConstraintLayout
    private val mCallback48: View.OnClickListener

    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds)
    )

    init {
        titleText.setTag(null)
        welcomeView.setTag(null)
        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.setTag(null)
        continueButton.setTag(null)
        subtitleText.setTag(null)
        setRootTag(root)
        // The listener is created before invalidateAll, so the first pass can attach it; it calls
        // onClick with source id 1.
        mCallback48 = ClickListener(this, 1)
        invalidateAll()
    }

    /**
     * No variable id is accepted here, so setViewModel is the only way to supply the view model.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun setViewModel(viewModel: ThirdPartyLoginViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * sourceId is ignored. The view model is read at click time, so a later setViewModel takes
     * effect without reattaching the listener, and with no view model the click does nothing.
     */
    override fun onClick(sourceId: Int) {
        val viewModel = this.viewModel
        if (viewModel != null) {
            viewModel.onDismiss()
        }
    }

    public override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val viewModel = this.viewModel
        var type: ThirdPartyLoginType? = null
        // Mask 7 covers all three bits, so any type, view model or full change re-reads the flow
        // and registers it again as local field 0.
        val typeDirty = 7L and dirtyFlags
        val isWelcome: Boolean
        if (typeDirty != 0L) {
            val loginTypeFlow = viewModel?.thirdPartyLoginType
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, loginTypeFlow)
            if (loginTypeFlow != null) {
                type = loginTypeFlow.value
            }
            // For example, StudyPlan or ProWelcome gives false, which hides the welcome view
            // below.
            isWelcome = type is ThirdPartyLoginType.Welcome
        } else {
            isWelcome = false
        }
        if (typeDirty != 0L && type != null) {
            // Without a viewModel or a non-null loginType value, the views keep their layout
            // defaults until a later rebind.
            val loginType = type
            // Each type, and for ProWelcome each of its TRIAL, NO_TRIAL and COUPON subtypes, maps
            // to its own title string; the subtitle below follows the same split.
            val titleRes = when (loginType) {
                ThirdPartyLoginType.Welcome -> 2132018247
                ThirdPartyLoginType.StudyPlan -> 2132018246
                is ThirdPartyLoginType.ProWelcome -> when (loginType.type) {
                    ThirdPartyLoginType.ProWelcomeType.TRIAL -> 2132018245
                    ThirdPartyLoginType.ProWelcomeType.NO_TRIAL -> 2132018244
                    ThirdPartyLoginType.ProWelcomeType.COUPON -> 2132018243
                }
            }
            titleText.text = titleText.context.getString(titleRes)
            BindingAdapters.setVisible(welcomeView, isWelcome)
            // Welcome gets one visibility value, while StudyPlan and ProWelcome share the other.
            val continueVisibility = when (loginType) {
                ThirdPartyLoginType.Welcome -> 8
                ThirdPartyLoginType.StudyPlan, is ThirdPartyLoginType.ProWelcome -> 0
            }
            continueButton.visibility = continueVisibility
            val subtitleRes = when (loginType) {
                ThirdPartyLoginType.Welcome -> 2132018253
                ThirdPartyLoginType.StudyPlan -> 2132018252
                is ThirdPartyLoginType.ProWelcome -> when (loginType.type) {
                    ThirdPartyLoginType.ProWelcomeType.TRIAL -> 2132018251
                    ThirdPartyLoginType.ProWelcomeType.NO_TRIAL -> 2132018250
                    ThirdPartyLoginType.ProWelcomeType.COUPON -> 2132018249
                }
            }
            subtitleText.text = subtitleText.context.getString(subtitleRes)
        }
        // Only bit 4 attaches the listener and the click effect, so this happens on the first pass
        // and after invalidateAll, not when the view model changes.
        if ((dirtyFlags and 4L) != 0L) {
            continueButton.setOnClickListener(mCallback48)
            BindingAdapters.applyClickEffect(continueButton)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Bit 4 alone also meets mask 7, so a full rebind re-reads the login type as well.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * Only local field 0, the login type flow, is ever registered; an emission with fieldId 0 sets
     * bit 1.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        if (localFieldId == 0) {
            obj as StateFlow<*>?
            if (fieldId == 0) {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 1L
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        /**
         * The RecyclerView at index 5 is found by resource id, and init clears tags on the other
         * views but not on it.
         */
        private val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(2131362029, 5)
        }
    }
}
