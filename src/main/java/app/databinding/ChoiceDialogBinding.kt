/*
 * Fills a choice dialog layout from a ChoiceViewModel and an onTextClicked callback, and redraws
 * only the parts whose inputs changed. Setters and StateFlow change callbacks OR bits into
 * mDirtyFlags under a lock and then request a rebind. executeBindings takes a snapshot of the
 * flags and clears them, reads the view model's choice and buttonLoadingState flows, and pushes
 * text, images, visibility, styles, loading state and click actions into the views and the two
 * included loading-button bindings. Invalidation and the lifecycle owner are passed on to both
 * included bindings.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import auth.state.ButtonStyle
import com.google.android.material.imageview.ShapeableImageView
import com.belriria.student.R
import com.belriria.student.feature.choice_dialog.ChoiceType
import adapters.BindingAdapters
import text.TextViewHtmlUtils
import kotlinx.coroutines.flow.StateFlow
import choicedialog.ButtonLoadingState
import choicedialog.ChoiceViewModel

class ChoiceDialogBinding : ChoiceDialogBaseBinding {
    // Bits: 0x1 primary button, 0x2 choice, 0x4 loading state, 0x8 secondary button,
    // 0x10 onTextClicked, 0x20 viewModel, 0x40 initial bindings
    private var mDirtyFlags: Long = -1
    /**
     * Kept between passes so the same listener object is reused. bind only swaps the view model it
     * calls.
     */
    private var primaryClickListener: PrimaryClickListener? = null
    private var secondaryClickListener: SecondaryClickListener? = null

    /**
     * Maps eight slots. Indexes 0 to 6 are the root, the views and the includes, and 7 is the
     * scroll view registered in sViewsWithIds.
     */
    constructor(bindingComponent: androidx.databinding.DataBindingComponent?, root: View) : this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds)) {
    }
    /**
     * The casts depend on the slot indexes: 4 description, 1 divider, 2 illustration, 5 and 6 the
     * loading buttons, 3 title. They must stay in step with the layout mapping.
     */
    private constructor(bindingComponent: androidx.databinding.DataBindingComponent?, root: View, bindings: Array<Any?>) : super(bindingComponent, root
            , bindings[4] as TextView
            , bindings[1] as View
            , bindings[2] as ShapeableImageView
            , bindings[5] as LoadingButtonBinding
            , bindings[6] as LoadingButtonBinding
            , bindings[3] as TextView
            ) {
        // Each captured view has its layout tag cleared once it is held in a field.
        this.description.setTag(null)
        this.dividerView.setTag(null)
        this.illustrationView.setTag(null)
        this.mboundView0 = bindings[0] as ConstraintLayout
        this.mboundView0.setTag(null)
        this.setContainedBinding(this.primaryButton)
        this.setContainedBinding(this.secondaryButton)
        this.titleView.setTag(null)
        this.setRootTag(root)
        // Leaves only the 0x40 bit set, so the first executeBindings runs every section, including
        // the one-time button setup.
        invalidateAll()
    }

    /**
     * Returns false for every id, so variables can only be set through the typed setters below.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Checks this binding's own flags under the lock first, then asks each included button
     * binding.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this){
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (primaryButton.hasPendingBindings()) {
            return true
        }
        if (secondaryButton.hasPendingBindings()) {
            return true
        }
        return false;
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. Every mask tested in executeBindings (0x76, 0x72, 0x62,
            // 0x64, 0x60, 0x40) contains 0x40, so this one bit reruns every section.
            mDirtyFlags = 0x40L
        }
        primaryButton.invalidateAll();
        secondaryButton.invalidateAll();
        requestRebind();
    }

    override fun setLifecycleOwner(lifecycleOwner: androidx.lifecycle.LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        primaryButton.setLifecycleOwner(lifecycleOwner);
        secondaryButton.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Slots 1 and 2 match the ids passed to updateStateFlowRegistration for the choice and
     * loading-state flows. A true result means the change affects this binding.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onPrimaryButtonChanged(fieldId)
            }
            1 -> {
                return onChoiceChanged(fieldId)
            }
            2 -> {
                return onLoadingStateChanged(fieldId)
            }
            3 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x8L
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only fieldId 0 sets the bit. Any other id returns false and leaves the flags unchanged.
     */
    fun onPrimaryButtonChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x1L
                }
                return true
            }
        }
        return false
    }
    fun onChoiceChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x2L
                }
                return true
            }
        }
        return false
    }
    fun onLoadingStateChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x4L
                }
                return true
            }
        }
        return false
    }

    /**
     * Copying and clearing the flags inside the lock means a change that arrives during the pass
     * sets fresh bits for the next pass instead of being lost.
     */
    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var onTextClicked = this.onTextClicked
        var viewModel = this.viewModel

        var viewModelChoiceIsCancellable = false
        var viewModelChoiceTitle = 0
        var viewModelChoiceIllustrationRes: Int? = null
        var viewModelChoicePrimaryButtonStyle: ButtonStyle? = null
        var primaryButtonLoading = false
        var viewModelSecondaryButtonClickAction = (null as SecondaryClickListener?)
        var viewModelPrimaryButtonClickAction = (null as PrimaryClickListener?)

        var choice: ChoiceType? = null
        var viewModelChoice: StateFlow<ChoiceType?>? = null
        var viewModelButtonLoadingState: StateFlow<ButtonLoadingState>? = null
        var viewModelButtonLoadingStateValue: ButtonLoadingState? = null
        var secondaryButtonLoading = false

        // Bits 0x1 and 0x8 are not in this mask. They only lead to the included bindings being
        // executed at the end.
        if ((dirtyFlags and 0x76) != 0L) {
            // 0x72 includes onTextClicked because the description needs both the callback and the
            // current choice.
            if ((dirtyFlags and 0x72) != 0L) {
                if (viewModel != null) {
                    viewModelChoice = viewModel.choice
                }
                // Runs on every qualifying pass, so a new view model's flow replaces the old
                // subscription in slot 1.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelChoice)

                if (viewModelChoice != null) {
                    choice = viewModelChoice.value
                }
                // 0x62 leaves out 0x10. For example, setOnTextClicked alone sets 0x10: 0x10 and
                // 0x72 is non-zero, so the description is redrawn, while 0x10 and 0x62 is zero, so
                // the title, illustration and buttons stay as they are.
                if ((dirtyFlags and 0x62) != 0L && choice != null) {
                    viewModelChoiceIllustrationRes = choice.illustrationRes
                    viewModelChoiceTitle = choice.title
                    viewModelChoiceIsCancellable = choice.isCancellable
                    viewModelChoicePrimaryButtonStyle = choice.primaryButtonStyle
                }
            }

            if ((dirtyFlags and 0x64) != 0L) {

                if (viewModel != null) {
                    viewModelButtonLoadingState = viewModel.buttonLoadingState
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelButtonLoadingState)

                if (viewModelButtonLoadingState != null) {
                    viewModelButtonLoadingStateValue = viewModelButtonLoadingState.value
                }
                // Example: a PRIMARY_BUTTON_LOADING value gives true for primary and false for
                // secondary. With no view model the value stays null and both are false.
                secondaryButtonLoading = viewModelButtonLoadingStateValue === ButtonLoadingState.SECONDARY_BUTTON_LOADING
                primaryButtonLoading = viewModelButtonLoadingStateValue === ButtonLoadingState.PRIMARY_BUTTON_LOADING
            }

            // Listeners are only rebound when the view model changes or on the initial pass. With
            // a null view model both actions stay null and are applied as null.
            if ((dirtyFlags and 0x60) != 0L && viewModel != null) {
                if (primaryClickListener == null) {
                    primaryClickListener = PrimaryClickListener()
                }
                viewModelPrimaryButtonClickAction = primaryClickListener!!.bind(viewModel)

                if (secondaryClickListener == null) {
                    secondaryClickListener = SecondaryClickListener()
                }
                viewModelSecondaryButtonClickAction = secondaryClickListener!!.bind(viewModel)
            }
        }

        // The description is either an HTML string resource, a plain String or a string resource id
        if ((dirtyFlags and 0x72) != 0L && choice != null) {
            // An HTML resource takes precedence, and description() is only called when
            // htmlDescriptionRes is null.
            val htmlDescriptionRes = choice.htmlDescriptionRes
            if (htmlDescriptionRes != null) {
                TextViewHtmlUtils.setHtmlText(this.description, description.context.getString(htmlDescriptionRes), 2131099682, onTextClicked!!)
            } else {
                val choiceDescription = choice.description()
                // A description of any other non-null type throws IllegalArgumentException naming
                // its class.
                val text = when (choiceDescription) {
                    is String -> choiceDescription
                    is Int -> this.description.context.getString(choiceDescription)
                    else -> throw IllegalArgumentException("Can't use type " + choiceDescription!!.javaClass)
                }
                this.description.text = text
            }
        }

        if ((dirtyFlags and 0x62) != 0L && choice != null) {
            // The divider is shown only for cancellable choices.
            BindingAdapters.setVisibleOrGone(this.dividerView, viewModelChoiceIsCancellable)

            val illustrationRes = choice.illustrationRes
            if (illustrationRes != null) {
                this.illustrationView.setImageResource(illustrationRes)
            }
            BindingAdapters.bindImageRes(this.illustrationView, viewModelChoiceIllustrationRes)

            this.primaryButton.setStyle(viewModelChoicePrimaryButtonStyle)
            // Both button labels are string resource ids resolved through the title view's
            // context.
            this.primaryButton.setText(this.titleView.context.getString(choice.primaryButtonText))
            this.secondaryButton.setText(this.titleView.context.getString(choice.secondaryButtonText))
            this.titleView.setText(viewModelChoiceTitle)
        }

        // Runs only on the initial pass: both buttons are enabled and the secondary style is fixed
        // once, never touched by later changes.
        if ((dirtyFlags and 0x40) != 0L) {
            this.primaryButton.setEnabled(true)
            this.secondaryButton.setEnabled(true)
            this.secondaryButton.setStyle(ButtonStyle.SECONDARY)
        }

        // Reapplied together, so switching the loading state from one button to the other clears
        // the first button's loading state.
        if ((dirtyFlags and 0x64) != 0L) {
            this.primaryButton.setLoading(primaryButtonLoading)
            this.secondaryButton.setLoading(secondaryButtonLoading)
        }

        if ((dirtyFlags and 0x60) != 0L) {
            this.primaryButton.setClickAction(viewModelPrimaryButtonClickAction);
            this.secondaryButton.setClickAction(viewModelSecondaryButtonClickAction);
        }

        // Runs on every pass whatever the flags are, so the included bindings flush their own
        // pending changes.
        executeBindingsOn(this.primaryButton);
        executeBindingsOn(this.secondaryButton);
    }

    /**
     * Only stores the callback and marks bit 0x10. The description is redrawn later in
     * executeBindings.
     */
    override fun setOnTextClicked(onTextClicked: ((url: String) -> Unit)?) {
        this.onTextClicked = onTextClicked
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(BR.onTextClicked)
        requestRebind()
    }

    /**
     * Marks bit 0x20, which falls inside every view-model-driven mask, so flows, texts, loading
     * state and click actions are all refreshed.
     */
    override fun setViewModel(viewModel: ChoiceViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * The root layout from slot 0, held so its tag can be cleared.
     */
    private val mboundView0: ConstraintLayout

    /**
     * A function object that forwards a click to onPrimaryButtonClick of the bound view model.
     * bind returns null for a null model, so the button gets no action.
     */
    class PrimaryClickListener : () -> Unit {
        private var value: ChoiceViewModel? = null

        override fun invoke(): Unit {
            value!!.onPrimaryButtonClick();
        }

        fun bind(value: ChoiceViewModel?): PrimaryClickListener? {
            this.value = value
            return if (value == null) { null } else this
        }
    }

    /**
     * Same pattern as PrimaryClickListener, forwarding to onSecondaryButtonClick.
     */
    class SecondaryClickListener : () -> Unit {
        private var value: ChoiceViewModel? = null

        override fun invoke(): Unit {
            value!!.onSecondaryButtonClick();
        }

        fun bind(value: ChoiceViewModel?): SecondaryClickListener? {
            this.value = value
            return if (value == null) { null } else this
        }
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts
        private val sViewsWithIds: SparseIntArray

        init {
            // Sized to match the eight slots passed to mapBindings. The includes are declared
            // under the root at index 0.
            sIncludes = ViewDataBinding.IncludedLayouts(8)
            // Both loading buttons are included layouts bound at indexes 5 and 6
            sIncludes.setIncludes(
                    0,
                    arrayOf("loading_button", "loading_button"),
                    intArrayOf(5, 6),
                    intArrayOf(R.layout.loading_button, R.layout.loading_button))
            sViewsWithIds = SparseIntArray()
            // Gives the scroll view slot 7 so mapBindings finds it by id. This class keeps no
            // field for it.
            sViewsWithIds.put(R.id.scroll, 7)
        }
    }
}
