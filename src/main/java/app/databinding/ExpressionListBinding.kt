/*
 * Binds the expression-list screen to an ExpressionListViewModel. setViewModel stores the model
 * and marks a dirty bit. executeBindings then subscribes to the model's state flows and copies
 * their current values into the included timer and loading-button bindings and the toolbar title.
 * Each flow emission returns through onFieldChange, whose slot id picks a handler that ORs one bit
 * into mDirtyFlags, so the next pass reads and pushes only the values behind set bits. All flag
 * access happens under synchronized(this), and executeBindings clears the flags before reading the
 * model, so a change arriving mid-pass is kept for the next one.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.practice.expression_list.ExpressionListViewModel
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import auth.state.ButtonStyle
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType

/**
 * Receives the view array built once by the public constructor, so the superclass arguments and
 * the init block read the same slots: 0 is the root CoordinatorLayout, 1 the toolbar, 2 the
 * content layout, 3 the button container, 4 and 5 the included timer and loading-button bindings,
 * and 6 and 7 the views found through viewsWithIds.
 */
class ExpressionListBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : BaseExpressionListBinding(
    bindingComponent,
    root,
    bindings[6] as AppBarLayout,
    bindings[3] as ConstraintLayout,
    bindings[5] as LoadingButtonBinding,
    bindings[7] as RecyclerView,
    bindings[4] as TimerViewBinding,
    bindings[1] as MaterialToolbar,
) {
    /**
     * Asks mapBindings for 8 slots, one more than the highest index used (7). The includes and
     * viewsWithIds tables tell it which slots hold included bindings and which views are looked up
     * by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            8,
            includes,
            viewsWithIds,
        ),
    )

    /**
     * Created on the first pass that has a view model and then reused; later passes only point it
     * at the current model.
     */
    private var mStartLessonButtonBinder: ExpressionListModelBinder? = null

    /**
     * Follows the same create-once, rebind-per-pass rule as mStartLessonButtonBinder, for the
     * timer click.
     */
    private var mTimerClickBinder: ExpressionListTimerBinder? = null

    /**
     * Bit map: 1 timerStatus, 2 timer, 4 timerState, 8 time, 0x10 loading, 0x20 start button enabled,
     * 0x40 screenType, 0x80 viewModel, 0x100 invalidateAll. Starting at -1 sets every bit, so the
     * first pass binds everything.
     */
    private var mDirtyFlags: Long = -1L

    private val coordinatorLayout: CoordinatorLayout

    private val contentLayout: ConstraintLayout

    /**
     * Passes the owner on to both included bindings, so their own flow observers follow the same
     * lifecycle as this screen.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        timerView.setLifecycleOwner(lifecycleOwner)
        loadingButton.setLifecycleOwner(lifecycleOwner)
    }

    init {
        // mapBindings has already placed each view in its slot, so the tags it used are cleared.
        // setContainedBinding links each included binding to this one before the first pass.
        this.buttonContainer.tag = null
        setContainedBinding(this.loadingButton)
        this.coordinatorLayout = bindings[0] as CoordinatorLayout
        this.coordinatorLayout.tag = null
        this.contentLayout = bindings[2] as ConstraintLayout
        this.contentLayout.tag = null
        setContainedBinding(this.timerView)
        this.toolbar.tag = null
        setRootTag(root)
        // Replaces the initial -1 with 0x100. Because 0x100 is part of every mask in
        // executeBindings, the first pass still runs every block and also applies the constant
        // button text, button style and inactive timer.
        invalidateAll()
    }

    /**
     * Accepts no variable id, so the view model reaches this binding only through setViewModel.
     */
    override fun setVariable(variableId: Int, obj: Any?): Boolean = false

    /**
     * Bit 0x80 appears in every flow mask, so the next pass re-registers all six flows against the
     * new model and rebuilds both click callbacks; requestRebind only queues that pass.
     */
    override fun setViewModel(viewModel: ExpressionListViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Handles slot 5 (isStartLessonButtonEnabled). Field id 0 marks 0x20, and returning true lets
     * the framework schedule a rebind, which then calls setEnabled through the 0x1a0 block.
     */
    fun onLoadingButtonChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x20L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Handles slot 1. It marks bit 2, which keeps hasPendingBindings true until the next pass
     * clears the flags.
     */
    fun onTimerChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 2L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Handles slot 4 (loadingFlow). For example, loading turning true sets 0x10; the next pass
     * runs only the blocks whose masks contain it (0x190) and calls setLoading(true).
     */
    fun onLoadingChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x10L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Handles slot 0, the flow from watchErrors. It sets bit 1, so the next pass refreshes only
     * the timer status.
     */
    fun onTimerStatusChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 1L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Handles slot 2, the flow from watchResults. It sets bit 4, which leads to setTimerState.
     */
    fun onTimerStateChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 4L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Handles slot 3, the flow from watchUpdates. It sets bit 8, which leads to setLearningTime.
     */
    fun onTimeChanged(fieldId: Int): Boolean =
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 8L
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Runs in two phases under one snapshot of the flags. First it reads each flow whose bit is
     * set, registering this binding on it under the slot id onFieldChange later receives. Then it
     * pushes each read value to its view under the same mask. Locals stay null when their bit is
     * clear or the model is missing.
     */
    override fun executeBindings() {
        val dirtyFlags =
            synchronized(this) {
                val flags = mDirtyFlags
                mDirtyFlags = 0L
                flags
            }
        val viewModel = this.viewModel
        var screenType: ExpressionListType? = null
        var timerStatus: LearningTimerStatus? = null
        var startLessonClick: ExpressionListModelBinder? = null
        var timerClick: ExpressionListTimerBinder? = null
        var timerState: LearningTimerState? = null
        var time: LearningTime? = null
        var loading: Boolean? = null
        var enabled: Boolean? = null
        // 0x1fd is every bit except 2, which has no flow to read here.
        if ((dirtyFlags and 0x1fdL) != 0L) {
            // 0x181 means invalidateAll, a new view model or a timer-status emission. A new model
            // (0x80) or a status emission (0x1) lands here; a loading emission (0x10) does not.
            if ((dirtyFlags and 0x181L) != 0L) {
                val timerStatusFlow = viewModel?.watchErrors()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, timerStatusFlow)
                timerStatus = timerStatusFlow?.value
            }
            // The click callbacks depend only on the model, so they are rebuilt just for 0x80 or
            // 0x100. With no model, both stay null and the views receive null actions.
            if ((dirtyFlags and 0x180L) != 0L && viewModel != null) {
                var startLessonBinder = this.mStartLessonButtonBinder
                if (startLessonBinder == null) {
                    startLessonBinder = ExpressionListModelBinder()
                    this.mStartLessonButtonBinder = startLessonBinder
                }
                // withViewModel returns the same stored instance, so the view keeps one callback
                // object across passes.
                startLessonClick = startLessonBinder.withViewModel(viewModel)
                var timerBinder = this.mTimerClickBinder
                if (timerBinder == null) {
                    timerBinder = ExpressionListTimerBinder()
                    this.mTimerClickBinder = timerBinder
                }
                timerClick = timerBinder.withViewModel(viewModel)
            }
            if ((dirtyFlags and 0x184L) != 0L) {
                val timerStateFlow = viewModel?.watchResults()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, timerStateFlow)
                timerState = timerStateFlow?.value
            }
            if ((dirtyFlags and 0x188L) != 0L) {
                val timeFlow = viewModel?.watchUpdates()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, timeFlow)
                time = timeFlow?.value
            }
            if ((dirtyFlags and 0x190L) != 0L) {
                val loadingFlow = viewModel?.loadingFlow
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, loadingFlow)
                loading = loadingFlow?.value
            }
            if ((dirtyFlags and 0x1a0L) != 0L) {
                val enabledFlow = viewModel?.isStartLessonButtonEnabled
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, enabledFlow)
                enabled = enabledFlow?.value
            }
            if ((dirtyFlags and 0x1c0L) != 0L) {
                val screenTypeFlow = viewModel?.screenTypeFlow
                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, screenTypeFlow)
                // With no model or flow, screenType stays null and the toolbar falls back to the
                // last title in the when below.
                if (screenTypeFlow != null) {
                    screenType = screenTypeFlow.value
                }
            }
        }
        // Each mask repeats the one used to read the value, so a view is only touched when its
        // value was just read.
        if ((dirtyFlags and 0x190L) != 0L) {
            this.loadingButton.setLoading(loading)
        }
        if ((dirtyFlags and 0x1a0L) != 0L) {
            this.loadingButton.setEnabled(enabled)
        }
        // 0x100 is only set by invalidateAll: apply the constant values
        if ((dirtyFlags and 0x100L) != 0L) {
            val booleanFALSE = false
            this.loadingButton.setText(this.root.context.getString(R.string.expression_list_start))
            this.loadingButton.setStyle(ButtonStyle.PRIMARY)
            this.timerView.setActive(booleanFALSE)
        }
        // Both callbacks are pushed together, since they are produced together in the 0x180 block.
        if ((dirtyFlags and 0x180L) != 0L) {
            this.loadingButton.setClickAction(startLessonClick)
            this.timerView.setClickHandler(timerClick)
        }
        if ((dirtyFlags and 0x181L) != 0L) {
            this.timerView.setTimerStatus(timerStatus)
        }
        if ((dirtyFlags and 0x184L) != 0L) {
            this.timerView.setTimerState(timerState)
        }
        if ((dirtyFlags and 0x188L) != 0L) {
            this.timerView.setLearningTime(time)
        }
        if ((dirtyFlags and 0x1c0L) != 0L) {
            val toolbar = this.toolbar
            toolbar.title =
                when {
                    screenType == ExpressionListType.Passive -> toolbar.context.getString(2132017538)
                    screenType == ExpressionListType.Active -> toolbar.context.getString(2132017532)
                    screenType == ExpressionListType.Favourite -> toolbar.context.getString(2132017535)
                    screenType is ExpressionListType.Category -> screenType.category.name
                    else -> toolbar.context.getString(2132017460)
                }
        }
        // The included bindings run their own pending passes only after this pass has pushed new
        // values into them.
        executeBindingsOn(this.timerView)
        executeBindingsOn(this.loadingButton)
    }

    /**
     * Also reports pending work in the included bindings, so a pass that only they need is not
     * skipped.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true
            }
        }
        if (this.timerView.hasPendingBindings()) {
            return true
        }
        if (this.loadingButton.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Assigns 0x100 rather than OR-ing it in. Every mask in executeBindings contains 0x100, so any
     * bits dropped here are covered anyway.
     */
    override fun invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 256L
        }
        this.timerView.invalidateAll()
        this.loadingButton.invalidateAll()
        requestRebind()
    }

    /**
     * Maps each slot registered in executeBindings to its dirty bit: 0→1, 1→2, 2→4, 3→8, 4→0x10,
     * 5→0x20, 6→0x40. Only field id 0 counts, and any other slot returns false.
     */
    override fun onFieldChange(
        localFieldId: Int,
        obj: Any?,
        fieldId: Int,
    ): Boolean =
        when (localFieldId) {
            0 -> {
                onTimerStatusChanged(fieldId)
            }

            1 -> {
                onTimerChanged(fieldId)
            }

            2 -> {
                onTimerStateChanged(fieldId)
            }

            3 -> {
                onTimeChanged(fieldId)
            }

            4 -> {
                onLoadingChanged(fieldId)
            }

            5 -> {
                onLoadingButtonChanged(fieldId)
            }

            6 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x40L
                    }
                    true
                } else {
                    false
                }
            }

            else -> {
                false
            }
        }

    companion object {
        /**
         * Slot 2, the content layout, holds the timer_view include bound into slot 4. Slot 3, the
         * button container, holds the loading_button include in slot 5. These match the
         * constructor's casts.
         */
        private val includes =
            ViewDataBinding.IncludedLayouts(8).apply {
                setIncludes(
                    2,
                    arrayOf("timer_view"),
                    intArrayOf(4),
                    intArrayOf(R.layout.timer_view),
                )
                setIncludes(
                    3,
                    arrayOf("loading_button"),
                    intArrayOf(5),
                    intArrayOf(R.layout.loading_button),
                )
            }
        /**
         * Views found by id rather than by tag: R.id.coordinatorLayout fills slot 6 and
         * R.id.exercise_list_rv fills slot 7.
         */
        private val viewsWithIds =
            SparseIntArray().apply {
                put(
                    R.id.coordinatorLayout,
                    6,
                )
                put(
                    R.id.exercise_list_rv,
                    7,
                )
            }
    }

    /**
     * Holds the latest model and calls onStartLessonButtonClicked on it when invoked.
     * executeBindings only hands it out after withViewModel received a non-null model.
     */
    class ExpressionListModelBinder : () -> Unit {
        private var value: ExpressionListViewModel? = null

        fun withViewModel(value: ExpressionListViewModel?): ExpressionListModelBinder? {
            this.value = value
            // A null model yields a null callback, so the view gets no click action.
            return if (value == null) null else this
        }

        override fun invoke() {
            value!!.onStartLessonButtonClicked()
        }
    }

    /**
     * Works like ExpressionListModelBinder but calls onTimerClicked, and is handed to the timer
     * view.
     */
    class ExpressionListTimerBinder : () -> Unit {
        private var value: ExpressionListViewModel? = null

        fun withViewModel(value: ExpressionListViewModel?): ExpressionListTimerBinder? {
            this.value = value
            return if (value == null) null else this
        }

        override fun invoke() {
            value!!.onTimerClicked()
        }
    }
}
