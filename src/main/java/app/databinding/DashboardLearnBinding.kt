/*
 * Binds the learn dashboard layout to a LearnViewModel by observing its StateFlows and pushing
 * their values into views and three included bindings (HUD shimmer, learn tabs shimmer, timer).
 * Each observed source and each included binding owns one bit in a dirty mask. Change callbacks
 * and setters set those bits and request a rebind. executeBindings then reads the mask once,
 * recomputes only the values whose bits are set, and writes them to the views. Clicks come back
 * through ClickListener ids and are routed to view model actions.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.AppearanceMappings
import app.binding.BindingAdapters
import app.callback.ClickListener
import app.lambdas2.LearnViewModel
import app.lambdas2.SortDirection
import app.learn.LessonProgress
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.robinhood.ticker.TickerView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learn.FabState
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.flow.StateFlow

class DashboardLearnBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : DashboardLearnBindingBase(
    bindingComponent,
    root,
    bindings[8] as TickerView,
    bindings[7] as View,
    bindings[15] as FloatingActionButton,
    bindings[2] as ConstraintLayout,
    bindings[16] as HudShimmerBinding,
    bindings[3] as FrameLayout,
    bindings[4] as ShapeableImageView,
    bindings[10] as View,
    bindings[19] as RecyclerView,
    bindings[6] as View,
    bindings[5] as TextView,
    bindings[9] as TextView,
    bindings[21] as ConstraintLayout,
    bindings[12] as LinearLayout,
    bindings[13] as ImageView,
    bindings[14] as TickerView,
    bindings[24] as TabLayout,
    bindings[17] as LearnTabsShimmerBinding,
    bindings[18] as TimerViewBinding,
    bindings[22] as LinearLayout,
    bindings[23] as View,
    bindings[11] as TickerView
), ClickListener.ClickHandler {
    /**
     * Bit mask of pending updates. Bits 0x1–0x400 each track one observed source or included
     * binding, 0x800 the view model and 0x1000 a full rebind. It starts with all bits set, but the
     * invalidateAll call in init replaces that with 0x1000.
     */
    private var mDirtyFlags: Long = -1L

    /**
     * Cached once and reused on later rebinds, so the timer binding keeps receiving the same
     * handler instance, repointed at the current view model.
     */
    private var timerClickHandler: TimerClickHandler? = null

    private val rootLayout: CoordinatorLayout

    private val contentLayout: ConstraintLayout

    /**
     * Four click callbacks, each tagged with the source id that onClick switches on: 3 is
     * nextButton, 4 the fab, 1 loadingOverlay and 2 startButton.
     */
    private val mCallback67: View.OnClickListener

    private val mCallback68: View.OnClickListener

    private val mCallback65: View.OnClickListener

    private val mCallback66: View.OnClickListener

    /**
     * Inflation path: mapBindings walks the view tree and fills a 25-slot array, indexed as
     * declared in the companion, which the primary constructor then casts into the base class
     * fields.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, NUM_BINDINGS, includes, viewsWithIds)
    )

    /**
     * Clears the binding tags that inflation left on the mapped views and attaches the three
     * included bindings so they are rebound with this one. It must create the callbacks before
     * invalidateAll, because a full rebind hands them to the views.
     */
    init {
        timerTicker.tag = null
        timerBackground.tag = null
        fab.tag = null
        hudContainer.tag = null
        setContainedBinding(hudBinding)
        loadingOverlay.tag = null
        languageIcon.tag = null
        startButton.tag = null
        islandAlertView.tag = null
        lessonTitle.tag = null
        lessonCount.tag = null
        rootLayout = bindings[0] as CoordinatorLayout
        rootLayout.tag = null
        contentLayout = bindings[1] as ConstraintLayout
        contentLayout.tag = null
        nextButton.tag = null
        lessonIcon.tag = null
        progressTicker.tag = null
        setContainedBinding(learnTabsBinding)
        setContainedBinding(timerBinding)
        totalTicker.tag = null
        setRootTag(root)
        mCallback67 = ClickListener(this, 3)
        mCallback68 = ClickListener(this, 4)
        mCallback65 = ClickListener(this, 1)
        mCallback66 = ClickListener(this, 2)
        invalidateAll()
    }

    /**
     * Marks only the full-rebind bit, 0x1000; every mask checked in executeBindings includes that
     * bit, so a full rebind refreshes every view. The included bindings are invalidated as well so
     * their own views refresh.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4096L
        }
        hudBinding.invalidateAll()
        learnTabsBinding.invalidateAll()
        timerBinding.invalidateAll()
        requestRebind()
    }

    /**
     * Reports pending work if this binding or any included binding still has dirty bits.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (hudBinding.hasPendingBindings()) {
            return true
        }
        if (learnTabsBinding.hasPendingBindings()) {
            return true
        }
        if (timerBinding.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Returns false for every id; the view model is supplied only through setViewModel.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        return false
    }

    /**
     * Sets bit 0x800, which is part of every source mask in executeBindings, so a new view model
     * re-registers all observed flows and refreshes every bound value.
     */
    public override fun setViewModel(ViewModel: LearnViewModel?) {
        this.viewModel = ViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x800L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each onChange handler reacts only to fieldId 0, the whole-object change, sets its own dirty
     * bit and returns true so that a rebind is requested; any other field id is ignored.
     */
    fun onChangeHudBinding(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        return true
    }

    fun onChangeLearnTabsBinding(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        return true
    }

    fun onChangeTimerBinding(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x200L
        }
        return true
    }

    fun onChangeViewModelFabState(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        return true
    }

    fun onChangeViewModelIslandAlert(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        return true
    }

    fun onChangeViewModelLoading(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        return true
    }

    fun onChangeViewModelTimerStatus(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        return true
    }

    fun onChangeViewModelTimerState(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        return true
    }

    fun onChangeViewModelTime(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x100L
        }
        return true
    }

    fun onChangeViewModelUser(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        return true
    }

    /**
     * The mask is copied and cleared under the lock, so a change that arrives while the views are
     * being updated sets a fresh bit and causes another pass. It is not lost.
     */
    protected override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val viewModel = viewModel
        var fabState: FabState? = null
        var timerStatus: LearningTimerStatus? = null
        var timerState: LearningTimerState? = null
        var targetLanguage: TargetLanguage? = null
        var viewModelObserveIslandAlert: StateFlow<Boolean>? = null
        var viewModelObserveIslandAlertCurrentValue: Boolean? = null
        var loadingValue: Boolean? = null
        var loading = false
        var timerBindingClickHandler: TimerClickHandler? = null
        var time: LearningTime? = null
        var lessonTarget = 0
        var progressCount = 0
        var currentLessonProgressTitle: String? = null
        var islandAlert = false
        var progress: LessonProgress? = null
        // 0x1db7 covers every view model source plus the 0x800 and 0x1000 bits. It leaves out the
        // included-binding bits 0x8, 0x40 and 0x200, so a change inside an include does not
        // re-read the view model.
        if ((0x1db7L and dirtyFlags) != 0L) {
            if ((dirtyFlags and 0x1801L) != 0L) {
                val viewModelObserveFabState = viewModel?.observeEvents()
                // Each updateStateFlowRegistration call subscribes under a fixed local id (0
                // here). A later emission reaches onFieldChange with that id, which sets the
                // matching dirty bit.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelObserveFabState)
                fabState = viewModelObserveFabState?.value
            }
            if ((dirtyFlags and 0x1802L) != 0L) {
                val viewModelObserveTimerStatus = viewModel?.observeTimerStatus()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelObserveTimerStatus)
                timerStatus = viewModelObserveTimerStatus?.value
            }
            if ((dirtyFlags and 0x1804L) != 0L) {
                val viewModelObserveTimerState = viewModel?.observeTimerState()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelObserveTimerState)
                timerState = viewModelObserveTimerState?.value
            }
            if ((dirtyFlags and 0x1810L) != 0L) {
                val viewModelObserveUser = viewModel?.observeUser()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, viewModelObserveUser)
                val user = viewModelObserveUser?.value
                targetLanguage = user?.targetLanguage
            }
            if ((dirtyFlags and 0x1820L) != 0L) {
                viewModelObserveIslandAlert = viewModel?.observeIslandAlert()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelObserveIslandAlert)
                viewModelObserveIslandAlertCurrentValue = viewModelObserveIslandAlert?.value
                islandAlert = ViewDataBinding.safeUnbox(viewModelObserveIslandAlertCurrentValue)
            }
            // The loading mask 0x18a0 also contains the island alert bit 0x20, so a change to
            // either one recomputes whether islandAlertView is shown.
            val loadingDirty = dirtyFlags and 0x18a0L
            if (loadingDirty != 0L) {
                val viewModelObserveLoading = viewModel?.observeLoading()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 7, viewModelObserveLoading)
                loadingValue = viewModelObserveLoading?.value
                loading = ViewDataBinding.safeUnbox(loadingValue)
                if (loadingDirty != 0L) {
                    if (loading) {
                        // 0x4000 (loading) and 0x2000 (not loading) live only in the local copy
                        // and pick the branch used for the island alert visibility below.
                        dirtyFlags = dirtyFlags or 0x4000L
                    } else {
                        dirtyFlags = dirtyFlags or 0x2000L
                    }
                }
            }
            // Runs only when the view model or a full rebind is dirty. With a null view model,
            // timerBindingClickHandler stays null, and the timer binding's click handler is then
            // cleared.
            if ((dirtyFlags and 0x1800L) != 0L && viewModel != null) {
                var handler = timerClickHandler
                if (handler == null) {
                    handler = TimerClickHandler()
                    timerClickHandler = handler
                }
                timerBindingClickHandler = handler.value(viewModel)
            }
            if ((dirtyFlags and 0x1900L) != 0L) {
                val viewModelObserveTime = viewModel?.observeTime()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 8, viewModelObserveTime)
                time = viewModelObserveTime?.value
            }
            // With no progress the defaults are target 0, count 0 and a null title. Example:
            // progress with target 10 yields the lessonCount text " / 10".
            if ((dirtyFlags and 0x1c00L) != 0L) {
                val viewModelObserveLearnState = viewModel?.observeLearnState()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 10, viewModelObserveLearnState)
                val learnState = viewModelObserveLearnState?.value
                val content = learnState?.content
                progress = content?.progress
                if (progress != null) {
                    lessonTarget = progress.target
                    currentLessonProgressTitle = progress.title
                    progressCount = progress.count
                } else {
                    lessonTarget = 0
                    progressCount = 0
                    currentLessonProgressTitle = null
                }
            }
        }
        // Whether islandAlertView is hidden: true while loading, otherwise the negation of the island
        // alert flag. It is only applied when the loading group (0x18a0) is dirty.
        var hideIslandAlert = false
        // Not loading: the island alert flag decides whether the view is hidden
        if ((dirtyFlags and 0x2000L) != 0L) {
            // The flow is fetched again here, and its current value is read when it exists. That
            // keeps islandAlert correct even if the 0x20 block above did not run on this pass.
            if (viewModel != null) {
                viewModelObserveIslandAlert = viewModel.observeIslandAlert()
            }
            ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelObserveIslandAlert)
            islandAlert = ViewDataBinding.safeUnbox(
                if (viewModelObserveIslandAlert != null) viewModelObserveIslandAlert.value
                else viewModelObserveIslandAlertCurrentValue
            )
            // Example: not loading and the alert flag true gives hideIslandAlert false, so
            // islandAlertView is shown. While loading, the block below forces it hidden.
            hideIslandAlert = !islandAlert
        }
        val loadingChanged = dirtyFlags and 0x18a0L
        if (loadingChanged != 0L) {
            if (loading) {
                hideIslandAlert = true
            }
        } else {
            hideIslandAlert = false
        }
        // progressCount 0 selects the first resource of each pair for the button background, the
        // lesson icon and the ticker colour; any other count selects the second.
        if ((dirtyFlags and 0x1c00L) != 0L) {
            AppearanceMappings.setTextAppearance(timerTicker, progress?.timerValue)
            TextViewBindingAdapter.setText(lessonTitle, currentLessonProgressTitle)
            lessonCount.text = " / $lessonTarget"
            nextButton.background = ContextCompat.getDrawable(nextButton.context, if (progressCount == 0) 2131231232 else 2131231231)
            lessonIcon.setImageResource(if (progressCount == 0) 2131231843 else 2131231839)
            progressTicker.setTextColor(ContextCompat.getColor(progressTicker.context, if (progressCount == 0) 2131099840 else 2131099851))
            AppearanceMappings.setTextAppearance(progressTicker, progress?.count)
            AppearanceMappings.setTextAppearance(totalTicker, progress?.total)
        }
        // Driven by the loading bit 0x80, the view model bit or a full rebind. The includes get
        // the raw nullable loading value, while this layout's views use the unboxed flag, where
        // null counts as not loading.
        if ((dirtyFlags and 0x1880L) != 0L) {
            BindingAdapters.setVisible(timerTicker, !loading)
            BindingAdapters.setVisible(timerBackground, !loading)
            hudBinding.loading = loadingValue
            BindingAdapters.setVisible(lessonTitle, !loading)
            BindingAdapters.setVisible(lessonCount, !loading)
            BindingAdapters.setVisible(progressTicker, !loading)
            learnTabsBinding.loading = loadingValue
            // The tabs root is disabled while loading, not just restyled, so it cannot be used
            // until loading ends.
            BindingAdapters.setEnabled(learnTabsBinding.root, !loading)
            BindingAdapters.setVisible(totalTicker, !loading)
        }
        // Only a full rebind reaches this block, so listeners are attached and the timer is reset
        // to inactive once per invalidateAll, not on every change.
        if ((dirtyFlags and 0x1000L) != 0L) {
            fab.setOnClickListener(mCallback68)
            loadingOverlay.setOnClickListener(mCallback65)
            startButton.setOnClickListener(mCallback66)
            nextButton.setOnClickListener(mCallback67)
            timerBinding.active = false
        }
        if ((dirtyFlags and 0x1801L) != 0L) {
            // A null state leaves the fab exactly as it was. Arrow with direction UP selects the
            // first icon, any other direction the second.
            when (fabState) {
                is FabState.Hidden -> {
                    fab.hide()
                }
                is FabState.Arrow -> {
                    fab.setImageResource(if ((fabState as FabState.Arrow).direction == SortDirection.UP) 2131231555 else 2131231554)
                    fab.show()
                }
                null -> {
                }
            }
        }
        if ((dirtyFlags and 0x1810L) != 0L) {
            // A null user or target language leaves the previous icon in place.
            if (targetLanguage != null) {
                languageIcon.setImageResource(targetLanguage.selectedIconRes)
            }
        }
        if ((dirtyFlags and 0x1820L) != 0L) {
            // The start button stays disabled for as long as the island alert flag is true.
            BindingAdapters.setEnabled(startButton, !islandAlert)
        }
        // Visibility is written only when the loading group is dirty. On other passes
        // hideIslandAlert is false, but it is not applied.
        if (loadingChanged != 0L) {
            BindingAdapters.setVisible(islandAlertView, !hideIslandAlert)
        }
        if ((dirtyFlags and 0x1800L) != 0L) {
            timerBinding.clickHandler = timerBindingClickHandler
        }
        if ((dirtyFlags and 0x1802L) != 0L) {
            timerBinding.timerStatus = timerStatus
        }
        if ((dirtyFlags and 0x1804L) != 0L) {
            timerBinding.timerState = timerState
        }
        if ((dirtyFlags and 0x1900L) != 0L) {
            timerBinding.learningTime = time
        }
        // Included bindings run after their inputs were set above, so they render the values from
        // this same pass.
        ViewDataBinding.executeBindingsOn(hudBinding)
        ViewDataBinding.executeBindingsOn(learnTabsBinding)
        ViewDataBinding.executeBindingsOn(timerBinding)
    }

    /**
     * Maps the registration ids used in executeBindings to dirty bits. Ids 3, 6 and 9 are the
     * included bindings; id 10, the learn state, is handled inline with bit 0x400.
     */
    protected override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean  {
        when (localFieldId) {
            0 -> return onChangeViewModelFabState(fieldId)
            1 -> return onChangeViewModelTimerStatus(fieldId)
            2 -> return onChangeViewModelTimerState(fieldId)
            3 -> return onChangeLearnTabsBinding(fieldId)
            4 -> return onChangeViewModelUser(fieldId)
            5 -> return onChangeViewModelIslandAlert(fieldId)
            6 -> return onChangeHudBinding(fieldId)
            7 -> return onChangeViewModelLoading(fieldId)
            8 -> return onChangeViewModelTime(fieldId)
            9 -> return onChangeTimerBinding(fieldId)
            10 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x400L
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Passes the owner down so the included bindings' observations follow the same lifecycle.
     */
    public override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        hudBinding.setLifecycleOwner(lifecycleOwner)
        learnTabsBinding.setLifecycleOwner(lifecycleOwner)
        timerBinding.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Each id matches a ClickListener created in init. Clicks received while no view model is set
     * are ignored.
     */
    public override fun onClick(sourceId: Int) {
        var target: LearnViewModel?
        when (sourceId) {
            3 -> {
                target = viewModel
                if (target != null) {
                    target.loadContent()
                }
            }
            4 -> {
                target = viewModel
                if (target != null) {
                    target.reload()
                }
            }
            1 -> {
                target = viewModel
                if (target != null) {
                    target.hideLoading()
                }
            }
            2 -> {
                target = viewModel
                if (target != null) {
                    target.startLesson()
                }
            }
        }
    }

    /**
     * Function object given to the timer binding as its click handler. invoke forwards to
     * onTimerClicked and relies on value having stored a non-null view model.
     */
    public class TimerClickHandler : () -> Unit {
        private var viewModel: LearnViewModel? = null

        /**
         * Returns this instance only when a view model was given, otherwise null, so the timer
         * binding receives no handler without a view model.
         */
        public fun value(value: LearnViewModel?): TimerClickHandler? {
            this.viewModel = value
            return if (viewModel == null) null else this
        }

        override fun invoke() {
            viewModel!!.onTimerClicked()
        }
    }

    companion object {
        /**
         * Slot count for mapBindings. Slots 16–18 hold the included bindings and 19–24 the views
         * found by id.
         */
        private const val NUM_BINDINGS: Int = 25
        private val includes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(NUM_BINDINGS)
        private val viewsWithIds: SparseIntArray = SparseIntArray()
        init {
            // The first argument is the slot of the parent view holding the include: timer_view
            // sits in slot 0 (rootLayout), learn_tabs_shimmer in slot 1 (contentLayout) and
            // hud_shimmer in slot 2 (hudContainer).
            includes.setIncludes(0, arrayOf( "timer_view" ),
                intArrayOf( 18 ),
                intArrayOf( R.layout.timer_view ))
            includes.setIncludes(1, arrayOf( "learn_tabs_shimmer" ),
                intArrayOf( 17 ),
                intArrayOf( R.layout.learn_tabs_shimmer ))
            includes.setIncludes(2, arrayOf( "hud_shimmer" ),
                intArrayOf( 16 ),
                intArrayOf( R.layout.hud_shimmer ))
            // Views without binding expressions are found by resource id and stored in these
            // slots.
            viewsWithIds.put(R.id.learnList, 19)
            viewsWithIds.put(R.id.backgroundBlocker, 20)
            viewsWithIds.put(R.id.lessonInfoContainer, 21)
            viewsWithIds.put(R.id.valueAlpha, 22)
            viewsWithIds.put(R.id.valueScaleX, 23)
            viewsWithIds.put(R.id.valueScaleY, 24)
        }
    }
}
