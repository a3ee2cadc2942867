/*
 * Binds a lesson HUD layout to a LessonSharedViewModel. The lesson type sets the app bar, the
 * fragment container and the root background, lesson progress feeds the progress indicator, and
 * the included timer view gets its state, status, learning time, visibility and click handler. Six
 * StateFlows from the model are registered under local field ids, and each one sets its own bit in
 * mDirtyFlags when it changes, as do the two included bindings. setSharedViewModel sets 0x100 and
 * invalidateAll resets the bits to 0x200. executeBindings takes and clears the bits under the
 * lock, reads again only the flows whose masks overlap, applies their values, and then runs the
 * timer and RenvaRioHud bindings.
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
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import app.binding.BindingAdapters
import lessondata.LessonProgressState
import app.lesson.coroutines.LessonSharedViewModel
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import app.stream.TimerVisibility
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.belriria.student.R
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.StateFlow

/**
 * Slot 6 holds the included timer binding and slot 7 the RenvaRioHud binding, as set up in
 * sIncludes. Slot 8 is the toolbar and slot 9 the container.
 */
class LessonHudBinding private constructor(component: DataBindingComponent?, view: View, os: Array<Any?>) : BaseLessonHudBinding(component, view, os[9] as ConstraintLayout?, os[7] as RenvaRioHudBinding?, os[5] as ConstraintLayout?, os[4] as FragmentContainerView?, os[1] as AppBarLayout?, os[3] as LinearProgressIndicator?, os[6] as TimerViewBinding?, os[8] as MaterialToolbar?) {
    /**
     * Bits: 0x1 timer state, 0x2 timerView, 0x4 timer visibility, 0x8 renvaRioHud, 0x10 lesson
     * type, 0x20 learning time, 0x40 lesson progress, 0x80 timer status, 0x100 model, 0x200 full
     * rebind.
     */
    private var mDirtyFlags: Long = -1
    /**
     * This callback object is created on first use and kept across passes; only the model bound
     * into it changes.
     */
    private var mSharedViewModelOnTimerClickedKotlinJvmFunctionsFunction0: TimerClickCallback?
    private val coordinatorLayout: CoordinatorLayout
    private val constraintLayout: ConstraintLayout
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
         return false
    }

    /**
     * Bit 0x100 is part of every flow mask and of the callback mask 0x300, so the next pass reads
     * all six flows again and binds the callback to the new model.
     */
    override fun setSharedViewModel(sharedViewModel: LessonSharedViewModel?) {
        mSharedViewModel = sharedViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x100L
        }
        notifyPropertyChanged(BR.sharedViewModel)
        requestRebind()
    }

    /**
     * Each onChange method marks its bit only for field id 0 and returns false for any other id.
     * This one is reached for local field 3, the included RenvaRioHud binding.
     */
    fun onChangeRenvaRioHud(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        return true
    }

    /**
     * This one is reached for local field 6, the lesson progress flow.
     */
    fun onChangeLessonUiModel(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        return true
    }

    fun onChangeLessonType(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        return true
    }

    fun onChangeTimerState(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        return true
    }

    fun onChangeLearningTime(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        return true
    }

    fun onChangeTimerVisibility(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        return true
    }

    /**
     * This one is reached for local field 1, the included timer binding.
     */
    fun onChangeTimerView(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        return true
    }

    /**
     * For example, after setSharedViewModel only 0x100 is set. Every flow mask (0x300 plus one
     * flow bit) overlaps it, so all six flows are read again and the callback is bound again.
     * setActive(true) still does not run, because it needs 0x200.
     */
    override fun executeBindings() {
        var currentTimerVisibility: TimerVisibility? = null
        var timerClickCallback: TimerClickCallback? = null
        var backgroundRes: Int
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var timerVisibility: StateFlow<TimerVisibility?>? = null
        var timerStateTimerStateINITIALTimerSta: LearningTimerState? = null
        var timerState: StateFlow<LearningTimerState?>? = null
        var timerStatus: StateFlow<LearningTimerStatus?>? = null
        val viewModel = mSharedViewModel
        var lessonType: StateFlow<LessonType?>? = null
        var learningTime: StateFlow<LearningTime?>? = null
        var currentLearningTime: LearningTime? = null
        var lessonProgress: StateFlow<LessonProgressState?>? = null
        var currentTimerStatus: LearningTimerStatus? = null
        var lessonType1: LessonType? = null
        var currentLessonProgress: LessonProgressState? = null
        if (dirtyFlags and 0x3f5L != 0L) {
            run {
                // The timer state comes from watchResults and registers under id 0, which matches
                // onChangeTimerState.
                if (dirtyFlags and 0x301L != 0L) {
                    if (viewModel != null) {
                        timerState = viewModel.watchResults()
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 0, timerState)
                    if (timerState != null) {
                        timerStateTimerStateINITIALTimerSta = timerState.value
                    }
                }
                run {
                    // The visibility comes from watchStates and registers under id 2.
                    if (dirtyFlags and 0x304L != 0L) {
                        if (viewModel != null) {
                            timerVisibility = viewModel.watchStates()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 2, timerVisibility)
                        if (timerVisibility != null) {
                            currentTimerVisibility = timerVisibility.value
                        }
                    }
                    // The callback is bound only when a model exists. Without one,
                    // timerClickCallback stays null and the timer view is given a null handler.
                    if (dirtyFlags and 0x300L != 0L && viewModel != null) {
                        var callback = mSharedViewModelOnTimerClickedKotlinJvmFunctionsFunction0
                        if (callback == null) {
                            callback = TimerClickCallback()
                            mSharedViewModelOnTimerClickedKotlinJvmFunctionsFunction0 = callback
                        }
                        timerClickCallback = callback.bind(viewModel)
                    }
                    // The lesson type registers under id 4, so a new emission sets 0x10.
                    if (dirtyFlags and 0x310L != 0L) {
                        if (viewModel != null) {
                            lessonType = viewModel.observeLessonType()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 4, lessonType)
                        if (lessonType != null) {
                            lessonType1 = lessonType.value
                        }
                    }
                    // The learning time comes from watchUpdates and registers under id 5.
                    if (dirtyFlags and 0x320L != 0L) {
                        if (viewModel != null) {
                            learningTime = viewModel.watchUpdates()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 5, learningTime)
                        if (learningTime != null) {
                            currentLearningTime = learningTime.value
                        }
                    }
                    // The lesson progress registers under id 6 and arrives through
                    // onChangeLessonUiModel.
                    if (dirtyFlags and 0x340L != 0L) {
                        if (viewModel != null) {
                            lessonProgress = viewModel.observeLessonProgress()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 6, lessonProgress)
                        if (lessonProgress != null) {
                            currentLessonProgress = lessonProgress.value
                        }
                    }
                    // The timer status comes from watchErrors and registers under id 7, which
                    // onFieldChange handles inline as bit 0x80.
                    if (dirtyFlags and 0x380L != 0L) {
                        if (viewModel != null) {
                            timerStatus = viewModel.watchErrors()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 7, timerStatus)
                        if (timerStatus != null) {
                            currentTimerStatus = timerStatus.value
                        }
                    }
                }
            }
        }
        // Both lesson type adapters receive the value even when it is null. The background changes
        // only for a non-null type, so a null type keeps the previous background. For example,
        // CHAT_BOT or AI_CHAT_BOT gives ai_chat_background, and every other type gives
        // lesson_background.
        if (dirtyFlags and 0x310L != 0L) {
            BindingAdapters.setLessonType(fragmentContainer, lessonType1)
            BindingAdapters.setLessonType(appBar, lessonType1)
            val mboundView0 = coordinatorLayout as View
            if (lessonType1 != null) {
                backgroundRes = when (lessonType1) {
                    LessonType.CHAT_BOT, LessonType.AI_CHAT_BOT -> R.color.ai_chat_background
                    else -> R.color.lesson_background
                }
                mboundView0.setBackgroundResource(backgroundRes)
            }
        }
        if (dirtyFlags and 0x340L != 0L) {
            BindingAdapters.setLessonUiModel(progressIndicator, currentLessonProgress)
        }
        // The handler is set on every model change, so the timer always gets the callback bound to
        // the current model, or null.
        if (dirtyFlags and 0x300L != 0L) {
            timerView.setClickHandler(timerClickCallback)
        }
        // The timer is set active only on a full rebind, that is, on the first pass and after
        // invalidateAll, and not on model or flow changes.
        if (dirtyFlags and 0x200L != 0L) {
            timerView.setActive(true)
        }
        if (dirtyFlags and 0x380L != 0L) {
            timerView.setTimerStatus(currentTimerStatus)
        }
        if (dirtyFlags and 0x301L != 0L) {
            timerView.setTimerState(timerStateTimerStateINITIALTimerSta)
        }
        if (dirtyFlags and 0x320L != 0L) {
            timerView.setLearningTime(currentLearningTime)
        }
        if (dirtyFlags and 0x304L != 0L) {
            // Only SHOW makes the timer root visible; any other value, null included, gives GONE.
            timerView.root.visibility = if (currentTimerVisibility == TimerVisibility.SHOW) View.VISIBLE else View.GONE
        }
        // The included bindings apply their own pending bits after the values above are pushed
        // into them.
        executeBindingsOn(timerView)
        executeBindingsOn(renvaRioHud)
    }

    /**
     * Work is pending if this binding has any bit set or either included binding reports pending
     * bindings.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (timerView.hasPendingBindings()) {
            return true
        }
        return if (renvaRioHud.hasPendingBindings()) {
            true
        } else false
    }

    /**
     * The bits are replaced with 0x200 alone. Every mask contains 0x200, so the next pass
     * refreshes all views and also sets the timer active.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L
        }
        timerView.invalidateAll()
        renvaRioHud.invalidateAll()
        requestRebind()
    }

    /**
     * Maps local field ids to bits: 0 timer state, 1 timerView, 2 timer visibility, 3 renvaRioHud,
     * 4 lesson type, 5 learning time, 6 lesson progress, 7 timer status. These ids must match the
     * registration ids used in executeBindings. Unknown ids return false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeTimerState(
                    fieldId)
            1 -> return onChangeTimerView(
                    fieldId)
            2 -> return onChangeTimerVisibility(
                    fieldId)
            3 -> return onChangeRenvaRioHud(
                    fieldId)
            4 -> return onChangeLessonType(
                    fieldId)
            5 -> return onChangeLearningTime(
                    fieldId)
            6 -> return onChangeLessonUiModel(
                    fieldId)
            7 -> {
                if (fieldId != 0) {
                    return false
                }
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x80L
                }
                return true
            }
        }
        return false
    }

    /**
     * The included timer and RenvaRioHud bindings receive the same lifecycle owner as this one.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        timerView.setLifecycleOwner(lifecycleOwner)
        renvaRioHud.setLifecycleOwner(lifecycleOwner)
    }

    // Forwards timer clicks to the bound shared view model.
    class TimerClickCallback : Function0<Unit> {
        /**
         * This is the model the callback forwards to. bind replaces it on each pass where bits in
         * 0x300 are set and a model exists.
         */
        private var value: LessonSharedViewModel? = null
        /**
         * This needs an earlier bind with a non-null model; otherwise the !! throws
         * NullPointerException.
         */
        override fun invoke() {
            value!!.onTimerClicked()
        }

        /**
         * The model is stored even when it is null, but null is returned in that case, so the
         * timer receives no handler instead of one with no model to call.
         */
        fun bind(value: LessonSharedViewModel?): TimerClickCallback? {
            this.value = value
            return if (value == null) {
                null
            } else this
        }

    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts
        private val sViewsWithIds: SparseIntArray

        /**
         * Slot count is 10. The views at slots 2 and 5 hold timer_view and
         * dropdown_notification_hud, whose bindings go into slots 6 and 7. tool_bar and container
         * are found only by id, at slots 8 and 9.
         */
        init {
            sIncludes = ViewDataBinding.IncludedLayouts(10)
            sIncludes.setIncludes(2, arrayOf("timer_view"),
                    intArrayOf(6),
                    intArrayOf(R.layout.timer_view))
            sIncludes.setIncludes(5, arrayOf("dropdown_notification_hud"),
                    intArrayOf(7),
                    intArrayOf(R.layout.dropdown_notification_hud))
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.tool_bar, 8)
            sViewsWithIds.put(R.id.container, 9)
        }
    }

    /**
     * Clears the tags of the bound views and sets the cached callback to null. invalidateAll comes
     * last, so the first executeBindings is a full pass over every mask.
     */
    init {
        setContainedBinding(renvaRioHud)
        notificationContainer.tag = null
        fragmentContainer.tag = null
        appBar.tag = null
        coordinatorLayout = os[0] as CoordinatorLayout
        coordinatorLayout.tag = null
        constraintLayout = os[2] as ConstraintLayout
        constraintLayout.tag = null
        progressIndicator.tag = null
        mSharedViewModelOnTimerClickedKotlinJvmFunctionsFunction0 = null
        setContainedBinding(timerView)
        setRootTag(view)
        invalidateAll()
    }

    /**
     * Maps the view tree into 10 slots using the static include and id tables, then passes the
     * result to the private constructor.
     */
    constructor(component: DataBindingComponent?, view: View) : this(component, view, ViewDataBinding.mapBindings(component, view, 10, sIncludes, sViewsWithIds)) {}
}
