/*
 * Binds a SearchLessonsViewModel to a practice-lessons screen made of a search field, a search
 * container and an included timer layout. The view model's flows for timer status, timer state,
 * search text, learning time and lesson type are registered as local fields 0, 2, 3, 4 and 5. Each
 * emission reaches onFieldChange, which sets that field's dirty bit, and executeBindings then
 * pushes only the affected values. Text typed into the search field flows back into the view
 * model's searchText through an inverse listener, and a click on the search container clears it.
 * The included timer binding is invalidated, given the lifecycle owner and executed together with
 * this one.
 */
package app.databinding

import com.belriria.student.BR
import adapters.TextBindingAdapter
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.callback.ClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.belriria.student.R
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import input.EditTextBindings
import app.search.lessons.SearchLessonsViewModel
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus

/**
 * Takes the nine slots from mapBindings; slot 4 holds the included timer binding, and slots 5 to 8
 * hold views found by id.
 */
class PracticeLessonsBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : PracticeLessonsBindingBase(
    bindingComponent,
    root,
    bindings[5] as AppBarLayout,
    bindings[2] as FrameLayout,
    bindings[7] as View,
    bindings[8] as RecyclerView,
    bindings[1] as TextInputEditText,
    bindings[4] as TimerViewBinding,
    bindings[6] as MaterialToolbar,
), ClickListener.ClickHandler {

    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds),
    )

    /**
     * Created on the first bind that has a view model and reused afterwards; only its bound view
     * model changes.
     */
    private var onTimerClickedFunction: OnTimerClickedFunction? = null
    /**
     * The path from the field back to the model: each text change writes the text into
     * viewModel.searchText, and nothing happens while the view model or its searchText is null.
     */
    private val searchInputAttrChanged: InverseBindingListener = object : InverseBindingListener {
        override fun onChange() {
            val searchTextString: String = searchInput.text.toString()
            val viewModel: SearchLessonsViewModel? = viewModel
            if (viewModel != null) {
                val viewModelSearchText = viewModel.searchText
                if (viewModelSearchText != null)
                    viewModelSearchText.value = searchTextString
            }
        }
    }
    /**
     * The bits are 0x1 timer status, 0x2 timer binding, 0x4 timer state, 0x8 search text, 0x10
     * learning time, 0x20 lesson type, 0x40 view model and 0x80 full invalidation; -1 sets all of
     * them.
     */
    private var mDirtyFlags = -1L
    private val rootLayout: CoordinatorLayout
    private val contentLayout: ConstraintLayout
    private val onClickListener: View.OnClickListener

    init {
        searchContainer.setTag(null)
        rootLayout = bindings[0] as CoordinatorLayout
        rootLayout.setTag(null)
        contentLayout = bindings[3] as ConstraintLayout
        contentLayout.setTag(null)
        searchInput.setTag(null)
        // Registers the included timer binding as a child of this one.
        setContainedBinding(timerBinding)
        setRootTag(root)
        // ClickListener forwards clicks to onClick with source id 1.
        onClickListener = ClickListener(this, 1)
        invalidateAll()
    }

    /**
     * Takes no variable by id; the view model can only be set through setViewModel.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    override fun setViewModel(viewModel: SearchLessonsViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            // 0x40 is part of every value mask in executeBindings, so a new view model causes
            // every flow to be read and registered again.
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each onChange method accepts only field id 0, ORs in its own bit and leaves the view work to
     * the next executeBindings.
     */
    fun onChangeTimerBinding(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        } else {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
    }

    fun onChangeSearchText(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        } else {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
    }

    fun onChangeLearningTimerStatus(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        } else {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
    }

    fun onChangeLearningTimerState(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        } else {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
    }

    fun onChangeLearningTime(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        } else {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
    }

    /**
     * sourceId is not read; with no view model the click does nothing.
     */
    override fun onClick(sourceId: Int) {
        val viewModel: SearchLessonsViewModel? = viewModel
        if (viewModel != null) {
            viewModel.clearSearchText()
        }
    }

    public override fun executeBindings() {
        val localDirtyFlags = synchronized(this) {
            mDirtyFlags.let {
                mDirtyFlags = 0
                it
            }
        }
        val viewModel: SearchLessonsViewModel? = viewModel
        // The values stay null unless their block runs. The outer check uses 0xfd, which is every
        // bit except 0x2, so a change that touches only the timer binding skips reading the flows.
        val getValue: LearningTimerStatus?
        val getValue1: LearningTimerState?
        val getValue2: String?
        val getOnTimerClicked: OnTimerClickedFunction?
        val getValue3: LearningTime?
        val getValue4: PracticeLessonsType?
        if ((localDirtyFlags and 0xfdL) != 0L) {
            // Each block reads one flow when its own bit, 0x40 or 0x80 is set, and
            // updateStateFlowRegistration observes that flow under its local id. Example: a search
            // text emission sets 0x8, and 0x8 and 0xc8 is nonzero, so only this flow's block and
            // its view update run.
            if ((localDirtyFlags and 0xc1L) != 0L) {
                val getLearningTimerStatus = viewModel?.watchErrors()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, getLearningTimerStatus)
                getValue = getLearningTimerStatus?.value
            } else {
                getValue = null
            }
            if ((localDirtyFlags and 0xc4L) != 0L) {
                val getLearningTimerState = viewModel?.watchResults()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, getLearningTimerState)
                getValue1 = getLearningTimerState?.value
            } else {
                getValue1 = null
            }
            if ((localDirtyFlags and 0xc8L) != 0L) {
                val getSearchText = viewModel?.searchText
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, getSearchText)
                getValue2 = getSearchText?.value
            } else {
                getValue2 = null
            }
            // The click function is bound only when a view model exists, so the handler given to
            // the timer has a model to call.
            if ((localDirtyFlags and 0xc0L) != 0L && viewModel != null) {
                var onTimerClicked = onTimerClickedFunction
                if (onTimerClicked == null) {
                    onTimerClicked = OnTimerClickedFunction()
                    onTimerClickedFunction = onTimerClicked
                }
                getOnTimerClicked = onTimerClicked.bindViewModel(viewModel)
            } else {
                getOnTimerClicked = null
            }
            if ((localDirtyFlags and 0xd0L) != 0L) {
                val getLearningTime = viewModel?.watchUpdates()
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, getLearningTime)
                getValue3 = getLearningTime?.value
            } else {
                getValue3 = null
            }
            if ((localDirtyFlags and 0xe0L) != 0L) {
                val getPracticeLessonsType = viewModel?.practiceLessonType
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, getPracticeLessonsType)
                getValue4 = getPracticeLessonsType?.value
            } else {
                getValue4 = null
            }
        } else {
            // Only 0x2 is set here, so all values stay null and the masks below skip every view
            // update.
            getValue4 = null
            getValue2 = null
            getValue = null
            getValue1 = null
            getOnTimerClicked = null
            getValue3 = null
        }
        // Runs only on a full invalidation: click listener, input setup, text watcher and an
        // inactive timer are set once.
        if ((localDirtyFlags and 0x80L) != 0L) {
            searchContainer.setOnClickListener(onClickListener)
            EditTextBindings.setUp(searchInput)
            TextBindingAdapter.setTextWatcher(searchInput, searchInputAttrChanged)
            timerBinding.setActive(false)
        }
        if ((localDirtyFlags and 0xc8L) != 0L) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. "verb" shows the container, while null,
            // "" or "  " hides it and keeps its space.
            this.searchContainer.setVisibility((if (getValue2 != null && !getValue2.isBlank()) 0 else 4))
            TextBindingAdapter.setText(this.searchInput, getValue2)
        }
        if ((localDirtyFlags and 0xe0L) != 0L) {
            // Ordinal 0 gives the grammar hint and 1 the conversation hint; a null type clears the
            // hint, and any other ordinal throws NoWhenBranchMatchedException.
            val searchHint: String? = when (getValue4?.ordinal) {
                null -> null
                0 -> searchInput.context.getString(R.string.practice_search_hint_grammar)
                1 -> searchInput.context.getString(R.string.practice_search_hint_conversation)
                else -> throw NoWhenBranchMatchedException()
            }
            this.searchInput.setHint(searchHint)
        }
        if ((localDirtyFlags and 0xc0L) != 0L) {
            // The timer receives null when there is no view model.
            this.timerBinding.setClickHandler(getOnTimerClicked)
        }
        if ((localDirtyFlags and 0xc1L) != 0L) {
            this.timerBinding.setTimerStatus(getValue)
        }
        if ((localDirtyFlags and 0xc4L) != 0L) {
            this.timerBinding.setTimerState(getValue1)
        }
        if ((localDirtyFlags and 0xd0L) != 0L) {
            this.timerBinding.setLearningTime(getValue3)
        }
        // Runs the timer binding's pending work after the values above have been pushed into it.
        executeBindingsOn(timerBinding)
    }

    /**
     * Pending if this binding or the included timer binding still has work.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (timerBinding.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Replaces the flags with 0x80, which matches every mask, and also invalidates the timer.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x80L
        }
        timerBinding.invalidateAll()
        requestRebind()
    }

    /**
     * Routes each local field id to its dirty bit, with id 5 (the lesson type) handled inline;
     * unknown local ids or a nonzero fieldId return false.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeLearningTimerStatus(fieldId)
            }
            1 -> {
                return onChangeTimerBinding(fieldId)
            }
            2 -> {
                return onChangeLearningTimerState(fieldId)
            }
            3 -> {
                return onChangeSearchText(fieldId)
            }
            4 -> {
                return onChangeLearningTime(fieldId)
            }
            5 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x20L
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * The timer binding gets the same owner, so its observations follow the same lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        timerBinding.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * A Function0 given to the timer as its click handler. invoke calls onTimerClicked on the
     * bound view model, and the !! throws if none is bound.
     */
    class OnTimerClickedFunction : Function0<Unit> {
        private var viewModel: SearchLessonsViewModel? = null
        /**
         * Returns itself for a non-null model and null otherwise, so without a model the timer
         * gets no handler.
         */
        fun bindViewModel(value: SearchLessonsViewModel?): OnTimerClickedFunction? {
            this.viewModel = value
            return if (value == null) {
                null
            } else {
                this
            }
        }

        override fun invoke() {
            val viewModel = viewModel
            viewModel!!.onTimerClicked()
        }
    }

    companion object {
        /**
         * Slot 3, the content layout, includes timer_view, and its binding goes into slot 4.
         */
        private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(9).also { sIncludes ->
            sIncludes.setIncludes(3, arrayOf("timer_view"), intArrayOf(4), intArrayOf(R.layout.timer_view))
        }
        /**
         * Puts the views with these ids into slots 5 to 8.
         */
        private val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.navigation_container, 5)
            put(R.id.search_container, 6)
            put(R.id.progress, 7)
            put(R.id.lessons_recycler, 8)
        }
    }
}
