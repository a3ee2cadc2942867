/*
 * Binds the state flows of a ContentViewModel to the views of a reveal screen, and to an included
 * milestone item binding. Typed setters and onFieldChange only set bits in the shared mask
 * mDirtyFlags and request a rebind. executeBindings takes the mask and clears it under the lock,
 * then reads and registers only the flows whose bits are set, and then applies their values to
 * views, animations and click listeners. The constructor ends with invalidateAll, so the first
 * pass binds everything. The included milestone binding is invalidated and executed together with
 * this one.
 */
package app.databinding

import com.belriria.student.BR
import adapters.TextBindingAdapter
import android.util.SparseIntArray
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.callback.ClickListener
import com.airbnb.lottie.LottieAnimationView
import com.robinhood.ticker.TickerView
import com.belriria.student.custom_view.button.CustomButton
import fineprint.FinePrintRunnable
import lessonresult.streak.ContentViewModel
import streakui.AnimationState
import streakui.StatusItem
import kotlinx.coroutines.flow.StateFlow
import reveal.RevealRunnable
import app.bindingadapters.AspectRatioAdapter
import adapters.BindingAdapters

/**
 * The array from mapBindings is indexed by layout position, and each slot is cast to the view type
 * that the base class expects, so the slot order here must match the layout.
 */
class ContentRevealBinding private constructor(f: DataBindingComponent?, view: View, os: Array<out Any?>) : ContentBindingBase(f, view,
        os[2] as ConstraintLayout,
        os[4] as TickerView,
        os[5] as TextView,
        os[3] as TextView,
        os[10] as MilestoneItemBinding,
        os[8] as ConstraintLayout,
        os[9] as CustomButton,
        os[7] as AppCompatImageButton,
        os[1] as LottieAnimationView,
        os[16] as RecyclerView,
        os[15] as View,
        os[14] as View), ClickListener.ClickHandler {

    /**
     * Bit map: 0x1 isCompleted, 0x2 finePrintText, 0x4 isFinished, 0x8 optionsVisible, 0x10
     * animationState, 0x20 milestoneItem, 0x40 repetitionCount, 0x80 titleText, 0x100
     * milestoneStatus, 0x200 enabledState, 0x400 viewModel, 0x800 full invalidation. Bits 0x1000
     * and 0x2000 exist only inside executeBindings. The -1 start value is replaced by
     * invalidateAll in init.
     */
    private var mDirtyFlags: Long = -1L
    private val mCallback5: View.OnClickListener
    private val mCallback6: View.OnClickListener
    private val mCallback4: View.OnClickListener
    private val rootLayout: ConstraintLayout
    private val dividerView: View
    /**
     * The two action holders are created lazily and then reused, and each pass only points them at
     * the current view model.
     */
    private var revealFinishedAction: ContentRevealFinishedAction? = null
    private var finePrintFinishedAction: FinePrintFinishedAction? = null

    constructor(f: DataBindingComponent?, view: View) :
            this(f, view, ViewDataBinding.mapBindings(f, view, 19, sIncludes, sViewsWithIds))

    /**
     * No variable is accepted through the generic id path, so values must come through the typed
     * setters.
     */
    override fun setVariable(variableId: Int, obj: Any?): Boolean =
            false

    /**
     * Bit 0x200 alone refreshes only the button's enabled state, because it is part of mask 0xa00
     * and not of 0xddf.
     */
    override fun setEnabledState(enabledState: Boolean?) {
        this.enabledState = enabledState
        synchronized(this) { mDirtyFlags = mDirtyFlags or 0x200L }
        notifyPropertyChanged(BR.enabledState)
        requestRebind()
    }

    /**
     * Bit 0x400 is part of every flow mask, so a new view model makes the next pass re-read and
     * re-register all of its flows.
     */
    override fun setViewModel(viewModel: ContentViewModel?) {
        this.viewModel = viewModel
        synchronized(this) { mDirtyFlags = mDirtyFlags or 0x400L }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each markDirty helper reacts only to index 0 and sets one bit under the lock, and it returns
     * true so the caller knows a rebind is needed.
     */
    fun markDirty20(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L // bit 5
            return true
        }
    }

    fun markDirty10(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L // bit 4
            return true
        }
    }

    fun markDirty40(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L // bit 6
            return true
        }
    }

    fun markDirty2(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
            return true
        }
    }

    fun markDirty4(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L // bit 2
            return true
        }
    }

    fun markDirty1(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
            return true
        }
    }

    fun markDirty80(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L // bit 7
            return true
        }
    }

    fun markDirty8(index: Int): Boolean {
        if (index != 0) return false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L // bit 3
            return true
        }
    }

    /**
     * The owner is passed on to the included binding as well, so its own observers follow the same
     * lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        this.milestoneItem.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Source ids match the ClickListener instances made in init: 1 is containerView, 2 is
     * optionsContainer, 3 is contentButton. With no view model the click does nothing.
     */
    override fun onClick(sourceId: Int) {
        val viewModel = this.viewModel
        when (sourceId) {
            1 -> viewModel?.onImageButtonClicked()
            2 -> viewModel?.onOptionsClicked()
            3 -> viewModel?.onButtonClicked()
        }
    }

    /**
     * The mask is copied and cleared under the lock, so changes that arrive while views are being
     * updated set fresh bits for the next pass and are not lost.
     */
    public override fun executeBindings() {
        var mDirtyFlags = 0L
        synchronized(this) {
            mDirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }
        val enabledState = this.enabledState
        val viewModel = this.viewModel
        // Computed only when 0x200 or 0x800 is set, and applied under that same mask further down.
        val enabled = if ((mDirtyFlags and 0xa00L) != 0L) safeUnbox(enabledState) else false
        var finePrintText: String? = null
        var onRevealFinished: ContentRevealFinishedAction? = null
        var onFinePrintFinished: FinePrintFinishedAction? = null
        var animationState: AnimationState? = null
        var finished = false
        var optionsVisible = false
        var repetitionCount = 0
        var titleText: String? = null
        var milestoneStatus: StatusItem? = null
        // 0xddf covers every flow bit plus 0x400 and 0x800, and leaves out 0x20 and 0x200, so a
        // change that touches only the enable state or the child binding skips all flow reads.
        if ((0xddfL and mDirtyFlags) != 0L) {
            if ((mDirtyFlags and 0xc02L) != 0L) {
                val finePrintFlow = viewModel?.finePrintText
                // Registering with local field id 1 makes later emissions call onFieldChange(1),
                // which sets 0x2. Each flow below uses its own id in the same way.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, finePrintFlow)
                finePrintText = finePrintFlow?.value
            }
            if ((mDirtyFlags and 0xc10L) != 0L) {
                val animationStateFlow: StateFlow<AnimationState>?
                if (viewModel != null) {
                    // The actions are built only when a view model exists, so onRevealFinished and
                    // onFinePrintFinished stay null exactly when animationState is null.
                    if (revealFinishedAction == null) {
                        revealFinishedAction = ContentRevealFinishedAction()
                    }
                    onRevealFinished = revealFinishedAction?.withViewModel(viewModel)
                    animationStateFlow = viewModel.animationState
                    if (finePrintFinishedAction == null) {
                        finePrintFinishedAction = FinePrintFinishedAction()
                    }
                    onFinePrintFinished = finePrintFinishedAction?.withViewModel(viewModel)
                } else animationStateFlow = null
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, animationStateFlow)
                animationState = animationStateFlow?.value
            }
            // Mask 0xc05 includes 0x1 as well as 0x4, so a change to isCompleted alone also
            // re-reads isFinished. For example, finished=true adds 0x2000 and the completion flow
            // is skipped, while finished=false adds 0x1000.
            val finishedFlags = mDirtyFlags and 0xc05L
            if (finishedFlags != 0L) {
                val finishedFlow = viewModel?.isFinished
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, finishedFlow)
                finished = safeUnbox(finishedFlow?.value)
                if (finishedFlags != 0L) {
                    // 0x1000 requests reading the completion flow below
                    mDirtyFlags = mDirtyFlags or if (finished) 0x2000L else 0x1000L
                }
            }
            if ((mDirtyFlags and 0xc08L) != 0L) {
                val optionsFlow = viewModel?.optionsVisible
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, optionsFlow)
                optionsVisible = safeUnbox(optionsFlow?.value)
            }
            if ((mDirtyFlags and 0xc40L) != 0L) {
                val repetitionFlow = viewModel?.repetitionCount
                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, repetitionFlow)
                repetitionCount = safeUnbox(repetitionFlow?.value)
            }
            if ((mDirtyFlags and 0xc80L) != 0L) {
                val titleFlow = viewModel?.titleText
                ViewDataBindingKtx.updateStateFlowRegistration(this, 7, titleFlow)
                titleText = titleFlow?.value
            }
            if ((mDirtyFlags and 0xd00L) != 0L) {
                val statusFlow = viewModel?.milestoneStatus
                ViewDataBindingKtx.updateStateFlowRegistration(this, 8, statusFlow)
                milestoneStatus = statusFlow?.value
            }
        }
        var finishText: Boolean
        // Only read when isFinished was false in this pass, and in that case the button text
        // follows isCompleted.
        if ((mDirtyFlags and 0x1000L) != 0L) {
            val completedFlow = viewModel?.isCompleted
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, completedFlow)
            finishText = safeUnbox(completedFlow?.value)
        } else finishText = false
        // Example: finished=true gives finishText=true. With finished=false and isCompleted=true
        // it is true, and with both false it is false. Outside this mask the button text is not
        // touched.
        val buttonTextFlags = mDirtyFlags and 0xc05L
        if (buttonTextFlags != 0L) {
            if (finished) finishText = true
        } else finishText = false

        // Fine print text is set before the animation step below, so the blank check there sees
        // the text from this same pass.
        if ((mDirtyFlags and 0xc02L) != 0L) TextBindingAdapter.setText(finePrint, finePrintText)
        if ((mDirtyFlags and 0xc10L) != 0L) {
            val container = contentContainer
            // The !! holds because this state can only come from a non-null view model, and in
            // that case the action was built above. A visibility of 0 is View.VISIBLE.
            if (animationState == AnimationState.PLAY_CONTENT_REVEAL_ANIM) {
                AspectRatioAdapter.animateIn(container, RevealRunnable(onRevealFinished!!, 5))
            } else if (animationState == AnimationState.FINISHED && container.visibility != 0) {
                container.visibility = 0
                onRevealFinished?.invoke()
            }
            val finePrint = this.finePrint
            // Blank fine print skips the animation, but the finish callback is still invoked, so
            // the view model can move on to its next state.
            if (animationState == AnimationState.PLAY_FINE_PRINT_ANIM) {
                if (!finePrint.text.isBlank()) {
                    AspectRatioAdapter.animateIn(finePrint, FinePrintRunnable(onFinePrintFinished!!, 3))
                } else onFinePrintFinished?.invoke()
            }
        }
        if ((mDirtyFlags and 0xc40L) != 0L) {
            // The plural string is picked by count: more than 1 takes the first resource, and 0 or
            // 1 takes the second. The count is passed as the format argument.
            val string = labelRepetitions.context.getString(if (repetitionCount > 1) 2132017419 else 2132017420, repetitionCount)
            labelRepetitions.text = string
            labelRepetitions.setAnimationDuration(500L)
        }
        if ((mDirtyFlags and 0xc80L) != 0L) TextBindingAdapter.setText(labelTitle, titleText)
        if ((mDirtyFlags and 0xc08L) != 0L) {
            BindingAdapters.setVisible(dividerView, optionsVisible)
            val options: View = optionsContainer
            // A visibility of 0 is View.VISIBLE. The three branches below cover showing, hiding
            // and staying hidden.
            val wasVisible = options.visibility == 0
            if (optionsVisible) {
                if (!wasVisible) {
                    options.alpha = 0.0f
                    // The container starts 8dp below its place, for example 16px at a density of
                    // 2.0, and slides up while it fades in.
                    options.translationY = options.resources.displayMetrics.density * 8.0f
                    options.visibility = 0
                    options.animate().alpha(1.0f).translationY(0.0f)
                            .setDuration(options.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                            .setInterpolator(AccelerateDecelerateInterpolator()).start()
                } else if (options.alpha < 1.0f) {
                    // A fade-out may still be running; animating alpha again replaces it and its
                    // end action.
                    options.animate().alpha(1.0f).translationY(0.0f)
                            .setDuration(options.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                            .setInterpolator(AccelerateDecelerateInterpolator()).start()
                }
            } else if (wasVisible) {
                // The view is only set to GONE when the fade ends, so a show request that arrives
                // during the fade hits the alpha<1 branch above.
                options.animate().alpha(0.0f)
                        .setDuration(options.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                        .withEndAction { options.visibility = View.GONE }.start()
            } else {
                // A visibility of 8 is View.GONE. Alpha and offset are reset so the next show
                // starts from a known state.
                options.visibility = 8
                options.alpha = 1.0f
                options.translationY = 0.0f
            }
        }
        if ((mDirtyFlags and 0xd00L) != 0L) {
            milestoneItem.setStatus(milestoneStatus)
            // The milestone item's root is shown only while the status is non-null.
            BindingAdapters.setVisibleIfNotNull(milestoneItem.root, milestoneStatus)
        }
        // Listeners and the artwork aspect ratio are set only on full invalidation, because they
        // do not depend on any flow.
        if ((0x800L and mDirtyFlags) != 0L) {
            optionsContainer.setOnClickListener(mCallback5)
            contentButton.setOnClickListener(mCallback6)
            containerView.setOnClickListener(mCallback4)
            AspectRatioAdapter.setAspectRatio(artwork, "1:1", "1:1.5")
        }
        if ((mDirtyFlags and 0xa00L) != 0L) contentButton.isEnabled = enabled
        if (buttonTextFlags != 0L) {
            val button = contentButton
            // One of two string resources, chosen by finishText as it was worked out above.
            button.setText(button.context.getString(if (finishText) 2132017392 else 2132017565))
        }

        // The included milestone binding is run at the end, after setStatus has marked it dirty.
        executeBindingsOn(this.milestoneItem)
    }

    /**
     * Pending work in the included binding also counts as pending for this binding.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) return true
        }
        if (this.milestoneItem.hasPendingBindings()) return true
        return false
    }

    /**
     * Only 0x800 is set, yet every flow mask contains it, so the next pass re-reads everything and
     * attaches the listeners again.
     */
    override fun invalidateAll() {
        synchronized(this) { mDirtyFlags = 2048L }
        this.milestoneItem.invalidateAll()
        requestRebind()
    }

    /**
     * fieldId is the local id given to updateStateFlowRegistration, and id 5 is the milestone
     * child. Unknown ids and non-zero indexes return false, so no rebind happens.
     */
    override fun onFieldChange(fieldId: Int, obj: Any?, index: Int): Boolean {
        when (fieldId) {
            0 -> {
                obj as StateFlow<*>?
                return markDirty1(index)
            }
            1 -> {
                obj as StateFlow<*>?
                return markDirty2(index)
            }
            2 -> {
                obj as StateFlow<*>?
                return markDirty4(index)
            }
            3 -> {
                obj as StateFlow<*>?
                return markDirty8(index)
            }
            4 -> {
                obj as StateFlow<*>?
                return markDirty10(index)
            }
            5 -> {
                obj as MilestoneItemBinding?
                return markDirty20(index)
            }
            6 -> {
                obj as StateFlow<*>?
                return markDirty40(index)
            }
            7 -> {
                obj as StateFlow<*>?
                return markDirty80(index)
            }
            // Sets 0x100, which only mask 0xd00 reads, so only the milestone status is refreshed.
            8 -> {
                obj as StateFlow<*>?
                if (index == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x100L
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * A reused zero-argument callback that forwards the end of the reveal animation to whichever
     * view model it was last given.
     */
    class ContentRevealFinishedAction : Function0<Any?> {
        private var viewModel: ContentViewModel? = null

        /**
         * Returns null for a null view model, so callers hold no action unless one is bound. The
         * field is updated either way.
         */
        fun withViewModel(viewModel: ContentViewModel?): ContentRevealFinishedAction? {
            this.viewModel = viewModel
            if (viewModel == null) return null
            return this
        }

        override fun invoke(): Any? {
            viewModel!!.onContentRevealAnimationFinished()
            return null
        }
    }

    /**
     * Same pattern as the reveal action, but it reports the end of the fine print animation.
     */
    class FinePrintFinishedAction : Function0<Any?> {
        private var viewModel: ContentViewModel? = null

        fun withViewModel(viewModel: ContentViewModel?): FinePrintFinishedAction? {
            this.viewModel = viewModel
            if (viewModel == null) return null
            return this
        }

        override fun invoke(): Any? {
            viewModel!!.onFinePrintAnimationFinished()
            return null
        }
    }

    companion object {
        /**
         * The layout has 19 binding slots. Slot 2 holds the included milestone layout, whose
         * binding lands in slot 10.
         */
        private val sIncludes = ViewDataBinding.IncludedLayouts(19)
        private val sViewsWithIds = SparseIntArray()

        init {
            sIncludes.setIncludes(2, arrayOf("item_milestone"), intArrayOf(10), intArrayOf(2131558627))
            // Views that have ids but no bindings are mapped to slots 11 to 18 so mapBindings can
            // locate them.
            sViewsWithIds.put(2131362993, 11)
            sViewsWithIds.put(2131361986, 12)
            sViewsWithIds.put(2131363030, 13)
            sViewsWithIds.put(2131363034, 14)
            sViewsWithIds.put(2131363033, 15)
            sViewsWithIds.put(2131363032, 16)
            sViewsWithIds.put(2131363027, 17)
            sViewsWithIds.put(2131361859, 18)
        }
    }

    /**
     * Tags are cleared on the bound views once mapBindings has found them, and the root tag is set
     * so the root can be traced back to this binding.
     */
    init {
        this.contentContainer.setTag(null)
        this.labelRepetitions.setTag(null)
        this.finePrint.setTag(null)
        this.labelTitle.setTag(null)
        this.rootLayout = os[0] as ConstraintLayout
        this.rootLayout.setTag(null)
        this.dividerView = os[6] as View
        this.dividerView.setTag(null)
        // Registering the child lets the base class pass lifecycle and rebinding on to the
        // milestone item.
        this.setContainedBinding(this.milestoneItem)
        this.optionsContainer.setTag(null)
        this.contentButton.setTag(null)
        this.containerView.setTag(null)
        this.artwork.setTag(null)
        setRootTag(view)
        // The ids given here are the sourceId values that onClick switches on.
        mCallback5 = ClickListener(this, 2)
        mCallback6 = ClickListener(this, 3)
        mCallback4 = ClickListener(this, 1)
        // Called last, so the first rebind runs with every view and callback already set.
        invalidateAll()
    }
}
