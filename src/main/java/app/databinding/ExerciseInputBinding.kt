/*
 * Binds a text-input screen to a SearchLessonsView view model. Nine StateFlows from the view model
 * are registered as local fields 0 to 8, and a change on field n sets dirty bit 1 shl n;
 * setViewModel sets 0x200 and invalidateAll sets 0x400. executeBindings snapshots and clears the
 * bits, re-reads only the flows whose group mask is hit, and then updates the filter, reset and
 * settings buttons, the progress animation, the start-input panel and the edit text. Typed text
 * flows back into the view model through an inverse listener. Clicks reach the view model through
 * numbered callbacks handled in onCallbackClick.
 */
package app.databinding

import com.belriria.student.BR
import android.text.InputFilter
import android.text.InputType
import android.util.SparseIntArray
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.belriria.student.R
import androidx.recyclerview.widget.RecyclerView
import app.binding.BindingAdapters
import app.bindingadapters.StyledViewBindingAdapters
import app.chatbot.callbacks.ActionListener
import app.chatbot.callbacks.ClickListener
import app.chatbot.callbacks.MultiTargetClickListener
import app.practice.view.SendButtonState
import app.practice.view.LessonIntroBindingAdapter
import app.practice.view.InputHintType
import app.practice.view.InteractionState
import app.practice.view.MatchScoreListener
import app.practice.view.SearchLessonsView
import app.practice.view.TextInputFocusListener
import auth.state.ButtonStyle
import brivofen.BindingCallbackDispatcher
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.feature.user_input.SelectionAwareEditText

// The views are mapped once and shared between the super call and init.
class ExerciseInputBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : UserInputViewBinding(
    component = bindingComponent,
    root = root,
    sentenceDrag = bindings[2] as FrameLayout,
    filter = bindings[4] as ImageButton,
    inputBackground = bindings[8] as View,
    keyboardhandler = bindings[5] as LottieAnimationView,
    resetBtn = bindings[3] as ImageButton,
    settings = bindings[7] as ImageView,
    startInputUi = bindings[6] as LinearLayout,
    subtitle = bindings[9] as RecyclerView,
    textInput = bindings[1] as SelectionAwareEditText
), ClickListener.Listener, ActionListener.Listener {

    /**
     * Maps the layout into 10 slots. Slots 8 and 9 have no binding tag and are found through the
     * ids in sViewsWithIds, slots 1 to 9 feed the superclass, and slot 0 is the root layout.
     */
    constructor(
        bindingComponent: DataBindingComponent?,
        @NonNull root: View
    ) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            10,
            sIncludes,
            sViewsWithIds
        )
    )

    /**
     * Bits 0x1 to 0x100 match local fields 0 to 8, 0x200 is a new view model and 0x400 is a full
     * invalidation; together they make the 0x7ff mask.
     */
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout

    /**
     * Attached only on the 0x400 pass: 72 goes on sentenceDrag, 73 on resetBtn and 74 on settings.
     * 71 is wrapped into the editor action listener of textInput.
     */
    private val mCallback72: View.OnClickListener
    private val mCallback73: View.OnClickListener
    private val mCallback74: View.OnClickListener
    private val mCallback71: Function0<Unit>

    /**
     * Clears the view model's filters; with no view model set, nothing happens.
     */
    override fun onSendClicked() {
        viewModel?.clearFilters()
    }

    /**
     * Inverse side of the two-way text binding: it copies the edit text's current content into the
     * view model's text-input flow.
     */
    private val textInputandroidTextAttrChanged: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val androidTextAttr = (textInput as TextView).text.toString()
            // localize variables for thread safety
            val pojo = viewModel
            val pojoM0Result = pojo?.getTextInput()

            // Without a view model, or without a text-input flow, the typed text is not stored
            // anywhere.
            if (pojoM0Result != null) {
                pojoM0Result.value = androidTextAttr
            }
        }
    }

    init {
        this.sentenceDrag.setTag(null)

        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.setTag(null)

        this.filter.setTag(null)
        this.keyboardhandler.setTag(null)
        this.resetBtn.setTag(null)
        this.settings.setTag(null)
        this.startInputUi.setTag(null)
        this.textInput.setTag(null)
        setRootTag(root)

        // Each listener carries the number that onCallbackClick later switches on, and 71 carries
        // 1.
        mCallback74 = ClickListener(this, 4)
        mCallback72 = ClickListener(this, 2)
        mCallback73 = ClickListener(this, 3)
        mCallback71 = ActionListener(this, 1)

        this.invalidateAll()
    }

    /**
     * There are no included bindings, so only this binding's own bits decide whether work is
     * pending.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Replacing the bits with 0x400 still hits every group mask below, because each one
            // contains 0x400.
            mDirtyFlags = 0x400L
        }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            // Local field n maps to dirty bit 1 shl n, which is 0x1 to 0x100. Each handler reacts
            // only to field id 0 and returns false for any other id.
            0 -> return onButtonStateChanged(fieldId)
            1 -> return onSubmitStateChanged(fieldId)
            2 -> return onTextChanged(fieldId)
            3 -> return onInputStateChanged(fieldId)
            4 -> return onInteractionStateChanged(fieldId)
            5 -> return onHintChanged(fieldId)
            6 -> return onSendStateChanged(fieldId)
            7 -> return onSubmitHintChanged(fieldId)
            8 -> return onLoadingChanged(fieldId)
        }
        return false
    }


    /**
     * Bit 0x200 is part of every group mask, so a new view model makes executeBindings re-read and
     * re-register all nine flows against it.
     */
    override fun setViewModel(variable: SearchLessonsView?) {
        this.viewModel = variable

        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x200L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // No variable is accepted through the generic path; the view model arrives only through
        // setViewModel.
        return false
    }

    private fun onButtonStateChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            true
        } else {
            false
        }
    }

    private fun onSubmitStateChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            true
        } else {
            false
        }
    }

    private fun onTextChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            true
        } else {
            false
        }
    }

    private fun onInputStateChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            true
        } else {
            false
        }
    }

    private fun onInteractionStateChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            true
        } else {
            false
        }
    }

    private fun onHintChanged(fieldId: Int): Boolean {
        return if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
            }
            true
        } else {
            false
        }
    }

    private fun onSendStateChanged(fieldId: Int): Boolean {
        return when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x40L
                }
                true
            }
            else -> false
        }
    }

    private fun onSubmitHintChanged(fieldId: Int): Boolean {
        return when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x80L
                }
                true
            }
            else -> false
        }
    }

    private fun onLoadingChanged(fieldId: Int): Boolean {
        return when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x100L
                }
                true
            }
            else -> false
        }
    }

    /**
     * The ids are the ones given to the ClickListener instances in init: 2 reloads, 3 clears
     * filters and 4 selects lessons. Each call is skipped while no view model is set.
     */
    override fun onCallbackClick(sourceView: Int) {
        when (sourceView) {
            2 -> {
                val viewModel = this.viewModel

                viewModel?.reload()
            }
            3 -> {
                val viewModel = this.viewModel

                viewModel?.clearFilters()
            }
            4 -> {
                val viewModel = this.viewModel

                viewModel?.onLessonsSelected()
            }
        }
    }

    override fun executeBindings() {

        var pEnabledFalse: Boolean = false

        var textInputHintC: InputHintType? = null

        var pDashLessonTypesDashGetValue: InteractionState? = null
        var pDashSelectedStatesDashGetValue: SendButtonState? = null

        var textInputFiltersC: Number? = null

        var textInputEnabled: Boolean = false
        var pM0GetValue: String? = null
        var pSubmitStateGetValue: SendButtonState? = null
        var startInputEnabled: Boolean = false

        // The bits are snapshotted and cleared under the lock, so a flow emission that arrives
        // during binding sets a fresh bit for the next pass.
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0
            flags
        }

        val viewModel = this.viewModel

        // Each inner mask pairs one flow's bit with 0x600. A single flow change therefore re-reads
        // only that flow, while a new view model or a full invalidation re-reads all of them.
        if (dirtyFlags and 0x7ffL != 0L) {

            // 0x605 is the lesson-types bit 0x1 plus the lesson-states bit 0x4 plus 0x600. Both
            // values feed the filter button together, so both are read again when either one
            // changes.
            if (dirtyFlags and 0x605L != 0L) {

                val pLessonTypes = viewModel?.getLessonTypes()
                val pLessonStates = viewModel?.getLessonStates()

                // Registers each flow under its local field id, so later emissions reach
                // onFieldChange with that id and set the matching bit.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, pLessonTypes)
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, pLessonStates)

                pDashLessonTypesDashGetValue = pLessonTypes?.value
                pDashSelectedStatesDashGetValue = pLessonStates?.value

            } else {
                pDashLessonTypesDashGetValue = null
                pDashSelectedStatesDashGetValue = null
            }

            if (dirtyFlags and 0x602L != 0L) {

                val pSelectedStates = viewModel?.getSelectedStates()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, pSelectedStates)

                pSubmitStateGetValue = pSelectedStates?.value

            } else {
                pSubmitStateGetValue = null
            }

            if (dirtyFlags and 0x608L != 0L) {

                val pObserveCharLimit = viewModel?.observeCount()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, pObserveCharLimit)

                textInputFiltersC = pObserveCharLimit?.value

            } else {
                textInputFiltersC = null
            }

            if (dirtyFlags and 0x610L != 0L) {

                val pEnabled = viewModel?.observeEnabled()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, pEnabled)

                // A null view model or a null value unboxes to false.
                textInputEnabled = safeUnbox(pEnabled?.value)

            } else {
                textInputEnabled = false
            }

            if (dirtyFlags and 0x620L != 0L) {

                val pObserveEvents = viewModel?.observeEvents()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, pObserveEvents)

                textInputHintC = pObserveEvents?.value

            } else {
                textInputHintC = null
            }

            if (dirtyFlags and 0x640L != 0L) {

                val pEnabled1 = viewModel?.getTextInserterEnabled()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, pEnabled1)

                startInputEnabled = safeUnbox(pEnabled1?.value)

            } else {
                startInputEnabled = false
            }

            if (dirtyFlags and 0x680L != 0L) {

                val pM0 = viewModel?.getTextInput()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 7, pM0)

                pM0GetValue = pM0?.value

            } else {
                pM0GetValue = null
            }

            if (dirtyFlags and 0x700L != 0L) {

                val pObserveLoading = viewModel?.observeLoading()

                ViewDataBindingKtx.updateStateFlowRegistration(this, 8, pObserveLoading)

                pEnabledFalse = safeUnbox(pObserveLoading?.value)

            } else {
                pEnabledFalse = false
            }

        } else {
            pDashLessonTypesDashGetValue = null
            pDashSelectedStatesDashGetValue = null
            textInputFiltersC = null
            textInputHintC = null
            textInputEnabled = false
            pM0GetValue = null
            pSubmitStateGetValue = null
            startInputEnabled = false
            pEnabledFalse = false
        }

        // One-time setup that runs only on a full invalidation: click listeners, the progress-view
        // style, keyboard options and the text watcher.
        if (dirtyFlags and 0x400L != 0L) {

            this.sentenceDrag.setOnClickListener(mCallback72)

            StyledViewBindingAdapters.setStyle(this.keyboardhandler, ButtonStyle.GREY)

            this.resetBtn.setOnClickListener(mCallback73)
            this.settings.setOnClickListener(mCallback74)

            LessonIntroBindingAdapter.bind(this.textInput)
            val textInputCompatOnEditorActionListener = (mCallback71)

            this.textInput.let { view ->
                val options = EditorInfo.IME_ACTION_SEND
                // Plain text without suggestions, with the keyboard's action key set to send.
                // Editor actions are passed through MatchScoreListener together with callback 71.
                val inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

                view.setImeOptions(options)
                view.setRawInputType(inputType)

                view.setOnEditorActionListener(MatchScoreListener(view, textInputCompatOnEditorActionListener))
            }

            val textInputTextAttrChanged = this.textInputandroidTextAttrChanged
            // Only the after-change hook is given, so the inverse listener fires after each edit
            // of textInput.
            TextViewBindingAdapter.setTextWatcher(this.textInput, null, null, null, textInputTextAttrChanged)
        }

        if (dirtyFlags and 0x680L != 0L) {

            // Both views get the same flow value. TextViewBindingAdapter.setText skips text that
            // is already equal, so echoing the user's own edit back does not restart the cursor or
            // loop.
            BindingAdapters.setText(this.sentenceDrag, pM0GetValue)

            TextViewBindingAdapter.setText(this.textInput, pM0GetValue)
        }

        if (dirtyFlags and 0x605L != 0L) {

            this.filter.let { button ->
                val id = pDashLessonTypesDashGetValue == InteractionState.ENABLED && pDashSelectedStatesDashGetValue != SendButtonState.SR_LOADING

                when (pDashSelectedStatesDashGetValue) {
                    SendButtonState.SR_STARTED -> button.setBackground(AppCompatResources.getDrawable(button.context, R.drawable.ic_settings_started))
                    SendButtonState.SR_LOADING -> button.setBackground(AppCompatResources.getDrawable(button.context, R.drawable.ic_settings_loading))
                    else -> button.setBackground(AppCompatResources.getDrawable(button.context, R.drawable.ic_settings))
                }

                button.isEnabled = id
            }
        }

        if (dirtyFlags and 0x604L != 0L) {

            // Uses the states read under 0x605, which covers every bit in 0x604. The animation is
            // shown only while loading.
            this.keyboardhandler.visibility = if (pDashSelectedStatesDashGetValue == SendButtonState.SR_LOADING) View.VISIBLE else View.GONE
        }

        if (dirtyFlags and 0x602L != 0L) {

            this.resetBtn.let { view ->
                val pButtonState = pSubmitStateGetValue
                // SR_IDLE leaves the button's current background and enabled state untouched.
                if (pButtonState != SendButtonState.SR_IDLE) {

                    when (pButtonState) {
                        SendButtonState.SUBMIT_DISABLED -> view.setBackground(AppCompatResources.getDrawable(view.context, 2131231853))
                        SendButtonState.SUBMIT -> view.setBackground(AppCompatResources.getDrawable(view.context, 2131231852))
                        SendButtonState.SEND_DISABLED -> view.setBackground(AppCompatResources.getDrawable(view.context, R.drawable.icon_send_disabled))
                        else -> view.setBackground(AppCompatResources.getDrawable(view.context, R.drawable.icon_send))
                    }

                    // Only the two disabled states turn the button off. A null state, for example
                    // with no view model, falls to the send icon and stays enabled.
                    val enabled = !((pButtonState == SendButtonState.SUBMIT_DISABLED || pButtonState == SendButtonState.SEND_DISABLED))

                    view.setEnabled(enabled)
                }
            }
        }

        if (dirtyFlags and 0x640L != 0L) {

            this.settings.let { view ->
                val enableStartInput = startInputEnabled
                val resource = if (enableStartInput) R.drawable.enable_start_input else R.drawable.disable_start_input
                view.setImageResource(resource)
            }
        }

        if (dirtyFlags and 0x700L != 0L) {

            // A null view model or loading flow hides the panel, because the value unboxes to
            // false.
            BindingAdapters.setVisible(this.startInputUi, pEnabledFalse)
        }

        if (dirtyFlags and 0x620L != 0L) {

            this.textInput.let { view ->
                val hint = textInputHintC
                // Any other hint type, or null, clears the hint.
                val hintText = when (hint) {
                    InputHintType.SR_LISTENING -> view.getContext().getString(R.string.state_filter_all)
                    InputHintType.TYPE_ANSWER -> view.getContext().getString(R.string.state_filter_active)
                    InputHintType.SELECT_OPTION -> view.getContext().getString(R.string.state_filter_done)
                    else -> null
                }
                view.setHint(hintText)
            }
        }

        if (dirtyFlags and 0x610L != 0L) {

            this.textInput.setCursorVisible(textInputEnabled)
        }

        if (dirtyFlags and 0x608L != 0L) {

            textInput.let { view ->
                val filters = textInputFiltersC
                // A null limit keeps whatever filters the view already has. A limit of 200, for
                // example, caps input at 200 characters.
                if (filters != null) {
                    view.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(filters.toInt())))
                }
            }
        }

        if (dirtyFlags and 0x601L != 0L) {

            // Only an explicit DISABLED turns the input off, so a null value leaves it enabled.
            val enabled = pDashLessonTypesDashGetValue != InteractionState.DISABLED

            this.textInput.setEnabled(enabled)
        }

        // 0x600 means only a new view model or a full invalidation. These listeners capture the
        // view model, so they must be rebuilt whenever it changes.
        if (dirtyFlags and 0x600L != 0L) {

            this.textInput.let { view ->
                val visualObject = viewModel

                var viewOnFocusChangeListener: View.OnFocusChangeListener? = null
                view.setOnClickListener(MultiTargetClickListener(1, visualObject, view))
                viewOnFocusChangeListener = TextInputFocusListener(visualObject, view)
                view.onFocusChangeListener = viewOnFocusChangeListener
                view.setOnSelectionChangedListener(
                    BindingCallbackDispatcher(
                        visualObject,
                        5
                    )
                )
            }
        }
    }

    companion object {
        // Static members
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null

        private val sViewsWithIds = SparseIntArray()


        init {
            // These two views carry no binding tag, so mapBindings finds them by id and places
            // them in slots 8 and 9.
            sViewsWithIds.put(R.id.input_background, 8)
            sViewsWithIds.put(R.id.message_list, 9)
        }

    }
}
