/*
 * Implements the terms-and-conditions binding: it maps the inflated layout into slots, owns the
 * five included checkbox bindings and the loading button binding, and pushes view model StateFlow
 * values into them. setViewModel and flow emissions set bits in mDirtyFlags and schedule a rebind.
 * executeBindings then takes and clears those bits under the lock, re-registers and reads only the
 * flows whose bits are set, writes the views and runs the includes' own pending work. The accept
 * button reaches submit through a fixed ActionListener, which forwards to the view model's
 * continue action. The includes share this binding's lifecycle owner and invalidation.
 */
package app.databinding

import app.bindingadapters.ViewBindingAdapters
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import auth.state.ButtonStyle
import callback.ActionListener
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import kotlinx.coroutines.flow.StateFlow
import termsandconditions.TermsAndConditionsViewModel

/**
 * Bindings slots: 0 root, 1 checkbox container, 2 terms text, 3–7 the five included titled
 * checkboxes, 8 the included loading button and 9 the bar placeholder.
 */
class TermsAndConditionsBindingImpl private constructor(component:DataBindingComponent?, view:View, bindings:Array<Any?>):TermsAndConditionsBinding(component, view, bindings[7] as TitledCheckboxBinding, bindings[6] as TitledCheckboxBinding, bindings[8] as LoadingButtonBinding, bindings[2] as TextView, bindings[9] as View, bindings[5] as TitledCheckboxBinding, bindings[4] as TitledCheckboxBinding, bindings[3] as TitledCheckboxBinding), ActionListener.ActionHandler {

    /**
     * mapBindings walks the inflated tree and fills a 12-entry array from the view tags, the
     * include table and the id table in the companion object. The private constructor then casts
     * entries by index, so those tables and the casts must agree.
     */
    constructor(component:DataBindingComponent?, view:View) : this(component, view, ViewDataBinding.mapBindings(component, view, 12, sIncludes, sViewsWithIds))

    /**
     * Bits that executeBindings uses: 0x1 is the loading flag flow (field 0), and 0x10, 0x20,
     * 0x40, 0x80, 0x200 and 0x800 are fields 4, 5, 6, 7, 9 and 11. 0x2000 is the view model and
     * 0x4000 is a full rebind.
     */
    private var mDirtyFlags:Long = -1

    /**
     * The root view (slot 0) and the parent of the included checkboxes (slot 1). Both are only
     * read here so that their binding tags can be cleared.
     */
    private val termsContainer:ConstraintLayout
    private val checkboxContainer:ConstraintLayout
    /**
     * Built once in init with this binding as the handler. It is the only link from the accept
     * button to submit.
     */
    private val mCallback2:() -> Unit

    /**
     * setContainedBinding ties each include to this parent so their rebinds go through it.
     * setTag(null) clears the layout tags that mapBindings used, and setRootTag marks the root as
     * owned by this binding. invalidateAll comes last because the first pass reads every include
     * and mCallback2.
     */
    init {
        setContainedBinding(sixthCheckbox)
        setContainedBinding(fifthCheckbox)
        setContainedBinding(loadingButton)
        termsText.setTag(null)
        setContainedBinding(ninthCheckbox)
        termsContainer = bindings[0] as ConstraintLayout
        termsContainer.setTag(null)
        checkboxContainer = bindings[1] as ConstraintLayout
        checkboxContainer.setTag(null)
        setContainedBinding(subtitleCheckbox)
        setContainedBinding(extraCheckbox)
        setRootTag(view)
        // Source id 1 belongs to the accept button. This binding is the handler, and its submit
        // runs the action.
        mCallback2 = ActionListener(this, 1)
        invalidateAll()
    }

    /**
     * Returns false for every id, including the view model's, so a generic setVariable call is
     * ignored and the model can only be given through setViewModel.
     */
    public override fun setVariable(variableId:Int, variable:Any?):Boolean {
        return false
    }
    /**
     * Setting bit 0x2000 makes every flow below be re-read and re-registered against the new view
     * model.
     */
    override fun setViewModel(viewModel:TermsAndConditionsViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2000L
        }
        // Notifies observers of this binding's own viewModel property. requestRebind then
        // schedules executeBindings rather than running it now, so several changes in a row share
        // one pass.
        notifyPropertyChanged(BR.viewModel)
        super.requestRebind()
    }
    /**
     * Each onChange handler sets one dirty bit when its slot reports BR._all and returns true so
     * that a rebind is scheduled; any other fieldId returns false and changes nothing.
     */
    fun onChangeTitleFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x100L
                }
                return true
            }
        }
        return false
    }
    fun onChangeFirstCheckbox(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x8L
                }
                return true
            }
        }
        return false
    }
    fun onChangeLoadingButton(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x2L
                }
                return true
            }
        }
        return false
    }
    fun onChangeFourthCheckbox(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x400L
                }
                return true
            }
        }
        return false
    }
    fun onChangeSecondCheckbox(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x4L
                }
                return true
            }
        }
        return false
    }
    fun onChangeSixthFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x40L
                }
                return true
            }
        }
        return false
    }
    fun onChangeFifthFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x20L
                }
                return true
            }
        }
        return false
    }
    /**
     * Slot 0 is the buttonState flow registered in executeBindings. An emission there sets 0x1,
     * and the next pass re-reads it and updates only the button's enabled state.
     */
    fun onChangeAcceptFlag(fieldId:Int):Boolean {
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
    fun onChangeNinthFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x200L
                }
                return true
            }
        }
        return false
    }
    /**
     * Slot 4 carries agreeAllState. Bit 0x10 makes the next pass re-read it and re-check only the
     * subtitle checkbox.
     */
    fun onChangeSubtitleFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x10L
                }
                return true
            }
        }
        return false
    }
    fun onChangeExtraFlag(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x80L
                }
                return true
            }
        }
        return false
    }
    /**
     * Slot 11 carries termsAndConditionsType. Bit 0x800 re-runs the branch that sets the terms
     * text and the two checkboxes' visibility.
     */
    fun onChangeTermsType(fieldId:Int):Boolean {
        when (fieldId) {
            BR._all -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x800L
                }
                return true
            }
        }
        return false
    }
    /**
     * Does nothing when no view model is set.
     */
    override fun submit() {
        // Read once into a local so that the null check and the call use the same reference.
        var viewModel:TermsAndConditionsViewModel? = viewModel
        if (viewModel != null) {
            viewModel.onContinueButtonClicked()
        }
    }
    public override fun executeBindings() {
        // Takes the pending bits and clears them in one locked step. A change that arrives during
        // this pass then sets fresh bits and schedules another pass instead of being lost.
        var dirtyFlags:Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var viewModel:TermsAndConditionsViewModel? = viewModel
        // Each value stays null when the view model or its flow is absent or holds null. Its
        // setter below runs under the same mask, so that null reaches the view as is.
        var ninthFlagValue:Boolean? = null
        var termsTypeValue:TermsAndConditionsType? = null
        var fifthFlagValue:Boolean? = null
        var sixthFlagValue:Boolean? = null
        var loadingFlagValue:Boolean? = null
        var subtitleFlagValue:Boolean? = null
        var extraFlagValue:Boolean? = null
        var termsTypeIsPublicAdministration:Boolean = false
        // 0x6af1 is 0x4000 | 0x2000 | 0x800 | 0x200 | 0x80 | 0x40 | 0x20 | 0x10 | 0x1, the union
        // of every flow branch below.
        if ((dirtyFlags and 0x6af1L) != 0L) {
            // Each flow is re-read when its own bit is set, when the view model changed (0x2000)
            // or on a full rebind (0x4000).
            if ((dirtyFlags and 0x6001L) != 0L) {
                var loadingFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    loadingFlagValueFlow = viewModel.buttonState
                }
                // Registering under local id 0 drops the listener on any previous view model's
                // flow and attaches one to the new flow, collected within the lifecycle owner set
                // through setLifecycleOwner. The id must match the onFieldChange slot for this
                // flow: 0 pairs with bit 0x1.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, loadingFlagValueFlow)
                if (loadingFlagValueFlow != null) {
                    loadingFlagValue = loadingFlagValueFlow.value
                }
            }
            if ((dirtyFlags and 0x6010L) != 0L) {
                var subtitleFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    subtitleFlagValueFlow = viewModel.agreeAllState
                }
                // Local id 4 pairs with onFieldChange slot 4 and bit 0x10; every registration
                // below follows the same rule with its own id.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, subtitleFlagValueFlow)
                if (subtitleFlagValueFlow != null) {
                    subtitleFlagValue = subtitleFlagValueFlow.value
                }
            }
            if ((dirtyFlags and 0x6020L) != 0L) {
                var fifthFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    fifthFlagValueFlow = viewModel.privacyPolicyState
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, fifthFlagValueFlow)
                if (fifthFlagValueFlow != null) {
                    fifthFlagValue = fifthFlagValueFlow.value
                }
            }
            if ((dirtyFlags and 0x6040L) != 0L) {
                var sixthFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    sixthFlagValueFlow = viewModel.marketingConsentState
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, sixthFlagValueFlow)
                if (sixthFlagValueFlow != null) {
                    sixthFlagValue = sixthFlagValueFlow.value
                }
            }
            if ((dirtyFlags and 0x6080L) != 0L) {
                var extraFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    extraFlagValueFlow = viewModel.analyticalConsentState
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 7, extraFlagValueFlow)
                if (extraFlagValueFlow != null) {
                    extraFlagValue = extraFlagValueFlow.value
                }
            }
            if ((dirtyFlags and 0x6200L) != 0L) {
                var ninthFlagValueFlow:StateFlow<Boolean?>? = null
                if (viewModel != null) {
                    ninthFlagValueFlow = viewModel.termsAndConditionState
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 9, ninthFlagValueFlow)
                if (ninthFlagValueFlow != null) {
                    ninthFlagValue = ninthFlagValueFlow.value
                }
            }
            // Example: with PUBLIC_ADMINISTRATION the flag below becomes true, so the fifth and
            // ninth checkboxes show and the public administration text is set. With B2C both
            // checkboxes are hidden, and with no value they are hidden and the text is left
            // unchanged.
            if ((dirtyFlags and 0x6800L) != 0L) {
                var termsTypeValueFlow:StateFlow<TermsAndConditionsType?>? = null
                if (viewModel != null) {
                    termsTypeValueFlow = viewModel.termsAndConditionsType
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 11, termsTypeValueFlow)
                if (termsTypeValueFlow != null) {
                    termsTypeValue = termsTypeValueFlow.value
                }
                // This stays false unless this branch ran, but it is only read under the same
                // 0x6800 mask.
                termsTypeIsPublicAdministration = termsTypeValue == TermsAndConditionsType.PUBLIC_ADMINISTRATION
            }
        }
        // Example: a marketingConsentState emission sets only 0x40, so this setChecked and the
        // includes' pending work are all that run in that pass.
        if ((dirtyFlags and 0x6040L) != 0L) {
            this.sixthCheckbox.setChecked(sixthFlagValue)
        }
        // Titles, texts, style and callback are static, so they are set only on a full rebind.
        if ((dirtyFlags and 0x4000L) != 0L) {
            // Strings are read by compiled resource id through the root's resources, so they
            // follow the resources that are active when a full rebind runs.
            this.sixthCheckbox.setTitle(root.resources.getString(2132017378))
            this.sixthCheckbox.setVisible(true)
            this.fifthCheckbox.setTitle(root.resources.getString(2132017379))
            // The loading state is fixed at false here and is not driven by the view model
            // anywhere in this binding.
            this.loadingButton.setLoading(false)
            this.loadingButton.setText(root.resources.getString(2132017392))
            // The button callback is the fixed mCallback2, so replacing the view model needs no
            // new callback.
            this.loadingButton.setClickAction(mCallback2)
            this.loadingButton.setStyle(ButtonStyle.PRIMARY)
            this.ninthCheckbox.setTitle(root.resources.getString(2132017384))
            this.subtitleCheckbox.setTitle(root.resources.getString(2132017385))
            this.extraCheckbox.setTitle(root.resources.getString(2132017387))
        }
        if ((dirtyFlags and 0x6020L) != 0L) {
            this.fifthCheckbox.setChecked(fifthFlagValue)
        }
        if ((dirtyFlags and 0x6800L) != 0L) {
            // The fifth and ninth checkboxes are shown only for the public administration terms
            // type.
            ViewBindingAdapters.setVisible(this.fifthCheckbox.root, termsTypeIsPublicAdministration)
            val termsText:TextView = this.termsText
            val context = termsText.context
            // The terms text differs between consumer and public administration users
            val termsTextId:Int? = when (termsTypeValue) {
                TermsAndConditionsType.B2C -> 2132018236
                TermsAndConditionsType.PUBLIC_ADMINISTRATION -> 2132018020
                null -> null
            }
            // With no type value, no text is written and the view keeps whatever it showed before.
            if (termsTextId != null) {
                termsText.setText(context.getString(termsTextId))
            }
            ViewBindingAdapters.setVisible(this.ninthCheckbox.root, termsTypeIsPublicAdministration)
        }
        if ((dirtyFlags and 0x6001L) != 0L) {
            // The button's enabled state follows the loading flag and receives null when there is
            // no view model or no value.
            this.loadingButton.setEnabled(loadingFlagValue)
        }
        if ((dirtyFlags and 0x6200L) != 0L) {
            this.ninthCheckbox.setChecked(ninthFlagValue)
        }
        if ((dirtyFlags and 0x6010L) != 0L) {
            this.subtitleCheckbox.setChecked(subtitleFlagValue)
        }
        if ((dirtyFlags and 0x6080L) != 0L) {
            this.extraCheckbox.setChecked(extraFlagValue)
        }
        // Runs after the values above are pushed into the includes, so each included binding
        // applies them in this same pass instead of waiting for its own scheduled one.
        executeBindingsOn(extraCheckbox)
        executeBindingsOn(subtitleCheckbox)
        executeBindingsOn(ninthCheckbox)
        executeBindingsOn(fifthCheckbox)
        executeBindingsOn(sixthCheckbox)
        executeBindingsOn(loadingButton)
    }
    /**
     * Pending means this binding has dirty bits or any included binding has pending work.
     */
    override fun hasPendingBindings():Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        // Checked outside the lock, since each include guards its own flags.
        if (extraCheckbox.hasPendingBindings()) {
            return true
        }
        if (subtitleCheckbox.hasPendingBindings()) {
            return true
        }
        if (ninthCheckbox.hasPendingBindings()) {
            return true
        }
        if (fifthCheckbox.hasPendingBindings()) {
            return true
        }
        if (sixthCheckbox.hasPendingBindings()) {
            return true
        }
        if (loadingButton.hasPendingBindings()) {
            return true
        }
        return false
    }
    /**
     * Only the full-rebind bit is set here. The includes are invalidated separately because they
     * keep their own flags.
     */
    override fun invalidateAll() {
        synchronized(this) {
            // Assigned rather than combined with or: every mask tested in executeBindings includes
            // 0x4000, so the other bits would add nothing.
            mDirtyFlags = 0x4000L
        }
        extraCheckbox.invalidateAll()
        subtitleCheckbox.invalidateAll()
        ninthCheckbox.invalidateAll()
        fifthCheckbox.invalidateAll()
        sixthCheckbox.invalidateAll()
        loadingButton.invalidateAll()
        // Called after the includes are invalidated, so one scheduled pass covers them through
        // executeBindingsOn.
        super.requestRebind()
    }
    /**
     * Maps a local field id to its dirty bit. Only a BR._all change marks anything dirty, and
     * unknown ids return false.
     */
    public override fun onFieldChange(localFieldId:Int, `object`:Any?, fieldId:Int):Boolean {
        // Slots 0 to 12 match the 13 local ids given to the base constructor; the flows registered
        // in executeBindings use slots 0, 4, 5, 6, 7, 9 and 11.
        when (localFieldId) {
            0 -> {
                return onChangeAcceptFlag(fieldId)
            }
            1 -> {
                return onChangeLoadingButton(fieldId)
            }
            2 -> {
                return onChangeSecondCheckbox(fieldId)
            }
            3 -> {
                return onChangeFirstCheckbox(fieldId)
            }
            4 -> {
                return onChangeSubtitleFlag(fieldId)
            }
            5 -> {
                return onChangeFifthFlag(fieldId)
            }
            6 -> {
                return onChangeSixthFlag(fieldId)
            }
            7 -> {
                return onChangeExtraFlag(fieldId)
            }
            8 -> {
                return onChangeTitleFlag(fieldId)
            }
            9 -> {
                return onChangeNinthFlag(fieldId)
            }
            10 -> {
                return onChangeFourthCheckbox(fieldId)
            }
            11 -> {
                return onChangeTermsType(fieldId)
            }
            12 -> {
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x1000L
                    }
                    return true
                }
            }
        }
        return false
    }
    /**
     * super keeps the owner for this binding's own flow registrations. Passing it down lets the
     * includes' registrations follow the same lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner:LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        extraCheckbox.setLifecycleOwner(lifecycleOwner)
        subtitleCheckbox.setLifecycleOwner(lifecycleOwner)
        ninthCheckbox.setLifecycleOwner(lifecycleOwner)
        fifthCheckbox.setLifecycleOwner(lifecycleOwner)
        sixthCheckbox.setLifecycleOwner(lifecycleOwner)
        loadingButton.setLifecycleOwner(lifecycleOwner)
    }

    companion object  {
        /**
         * The size 12 must match the count given to mapBindings.
         */
        private val sIncludes:ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(12)
        private val sViewsWithIds:SparseIntArray
        init {
            // The first argument is the slot of the parent view that holds the include.
            // loading_button lands in slot 8, which the private constructor casts to
            // LoadingButtonBinding.
            sIncludes.setIncludes(0, arrayOf("loading_button"), intArrayOf(8), intArrayOf(R.layout.loading_button))
            // The loading button is included in the root (index 0) at slot 8. The five checkboxes
            // are included in the checkbox container (index 1) at slots 3 to 7.
            sIncludes.setIncludes(1, arrayOf("titled_checkbox", "titled_checkbox", "titled_checkbox", "titled_checkbox", "titled_checkbox"), intArrayOf(3, 4, 5, 6, 7), intArrayOf(R.layout.titled_checkbox, R.layout.titled_checkbox, R.layout.titled_checkbox, R.layout.titled_checkbox, R.layout.titled_checkbox))
            // These views are found by id rather than by tag: bar_placeholder at 9 feeds the
            // barPlaceholder field, and terms_container and scroll_view take 10 and 11.
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.bar_placeholder, 9)
            sViewsWithIds.put(R.id.terms_container, 10)
            sViewsWithIds.put(R.id.scroll_view, 11)
        }
    }

}
