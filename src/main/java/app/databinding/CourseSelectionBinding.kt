/*
 * Binds a course selection screen to a CourseSelectionViewModel. The screen has a drag handle, a
 * user text and two included loading-button bindings: continue and solve placement test. Setters
 * and change callbacks only OR bits into mDirtyFlags under the lock and request a rebind.
 * executeBindings later swaps the flags out and uses bit masks to decide which StateFlows to
 * re-read and which views or child bindings to update. Bit 0x100 comes from invalidateAll and
 * drives the one-time static button setup. Bit 0x80 comes from a new view model, and the lower
 * bits come from single flows or child bindings.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.bindingadapters.ViewBindingAdapters
import app.courseselection.CourseSelectionViewModel
import auth.state.ButtonStyle
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.model.user.User

/**
 * Takes the views found by mapBindings, indexed as in the companion tables. Index 1 is the user
 * text, 2 the drag handle include, 3 and 4 the two loading-button includes, and 6 the recycler
 * view. Index 0 is the root layout, and 5 is mapped but not passed on.
 */
class CourseSelectionBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any>
) : CourseSelectionBindingBase(
    bindingComponent,
    root,
    bindings[3] as LoadingButtonBinding?,
    bindings[2] as DragHandleBinding?,
    bindings[6] as RecyclerView?,
    bindings[4] as LoadingButtonBinding?,
    bindings[1] as TextView?
) {
    private var mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0: ContinueButtonClickListener? = null
    private var mViewModelOnSolvePlacementTestButtonClickedKotlinJvmFunctionsFunction0: SolvePlacementTestClickListener? =
        null
    /**
     * Starts with every bit set, but the init block calls invalidateAll, which replaces it with
     * 0x100 before any binding runs.
     */
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout

    /**
     * Public entry point: mapBindings walks the root and collects seven views into the array the
     * private constructor indexes.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            7,
            sIncludes,
            sViewsWithIds
        )
    ) {
    }

    /**
     * Registers the three included bindings as contained in this one and clears the bound views'
     * tags once mapping is done; invalidateAll at the end queues the first full bind.
     */
    init {
        setContainedBinding(continueButtonBinding)
        setContainedBinding(dragHandleBinding)
        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.tag = null
        setContainedBinding(solvePlacementTestButtonBinding)
        userDataText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Returns false for every variable id, so the view model can only be supplied through
     * setViewModel.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    /**
     * Bit 0x80 is in every mask in executeBindings except the static 0x100 block, so a new view
     * model re-reads all four flows and rebuilds both click actions.
     */
    override fun setViewModel(viewModel: CourseSelectionViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each onChange handler reacts only to BR._all and sets one bit, here 0x10 for the drag handle
     * include. The child-binding bits 0x2, 0x8 and 0x10 are tested by no mask in executeBindings,
     * so they only mark this binding as having pending work.
     */
    fun onChangeDragHandle(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        return false
    }

    fun onChangeContinueButton(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        return false
    }

    fun onChangeSolvePlacementTestButton(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelUser(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelPlacementTestButtonVisible(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
            }
            return true
        }
        return false
    }

    fun onChangeViewModelDragHandleVisible(fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    /**
     * Takes and clears the flags under the lock, so changes reported during binding land in a
     * fresh set for the next pass. Example: a new drag-handle visibility sets only 0x1. Both 0x1 &
     * 0x1e5 and 0x1 & 0x181 are nonzero, so only that flow is re-read and only the handle's
     * visibility is reapplied before the children run.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val viewModel: CourseSelectionViewModel? = this.viewModel
        var solvePlacementTestClickAction: SolvePlacementTestClickListener? = null
        var user: User? = null
        var dragHandleVisible = false
        var continueClickAction: ContinueButtonClickListener? = null
        var continueButtonLoading: Boolean? = null
        var placementTestButtonVisible = false
        if ((dirtyFlags and 0x1e5L) != 0L) {
            if ((dirtyFlags and 0x181L) != 0L) {
                // updateStateFlowRegistration points the observer in slot
                // VIEW_MODEL_DRAG_HANDLE_VISIBLE at the current flow, so later emissions reach
                // onFieldChange with that slot. safeUnbox turns a missing view model or null value
                // into false.
                val dragHandleVisibleFlow = viewModel?.getDragHandleVisible()
                ViewDataBindingKtx.updateStateFlowRegistration(
                    this,
                    VIEW_MODEL_DRAG_HANDLE_VISIBLE,
                    dragHandleVisibleFlow
                )
                dragHandleVisible = safeUnbox(dragHandleVisibleFlow?.value)
            }
            if ((dirtyFlags and 0x184L) != 0L) {
                val userFlow = viewModel?.getUser()
                ViewDataBindingKtx.updateStateFlowRegistration(this, VIEW_MODEL_USER, userFlow)
                user = userFlow?.value
            }
            // Listener objects are created once and reused, and withViewModel points them at the
            // current view model. With no view model both actions stay null, and the 0x180 block
            // below then sets null click actions on both buttons.
            if ((dirtyFlags and 0x180L) != 0L && viewModel != null) {
                var solveListener = mViewModelOnSolvePlacementTestButtonClickedKotlinJvmFunctionsFunction0
                if (solveListener == null) {
                    solveListener = SolvePlacementTestClickListener()
                    mViewModelOnSolvePlacementTestButtonClickedKotlinJvmFunctionsFunction0 = solveListener
                }
                solvePlacementTestClickAction = solveListener.withViewModel(viewModel)
                var continueListener = mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0
                if (continueListener == null) {
                    continueListener = ContinueButtonClickListener()
                    mViewModelOnContinueButtonClickedKotlinJvmFunctionsFunction0 = continueListener
                }
                continueClickAction = continueListener.withViewModel(viewModel)
            }
            if ((dirtyFlags and 0x1a0L) != 0L) {
                val placementTestButtonVisibleFlow = viewModel?.getPlacementTestButtonVisible()
                ViewDataBindingKtx.updateStateFlowRegistration(
                    this,
                    VIEW_MODEL_PLACEMENT_TEST_BUTTON_VISIBLE,
                    placementTestButtonVisibleFlow
                )
                placementTestButtonVisible = safeUnbox(placementTestButtonVisibleFlow?.value)
            }
            if ((dirtyFlags and 0x1c0L) != 0L) {
                val continueButtonLoadingFlow = viewModel?.getContinueButtonLoading()
                ViewDataBindingKtx.updateStateFlowRegistration(
                    this,
                    VIEW_MODEL_CONTINUE_BUTTON_LOADING,
                    continueButtonLoadingFlow
                )
                continueButtonLoading = continueButtonLoadingFlow?.value
            }
        }
        // Only invalidateAll sets 0x100. So the fixed enabled state, styles, placement-test label
        // and non-loading state reach the children on the first bind and after each full
        // invalidation, not on flow changes.
        if ((dirtyFlags and 0x100L) != 0L) {
            continueButtonBinding.setEnabled(true)
            continueButtonBinding.setStyle(ButtonStyle.PRIMARY)
            solvePlacementTestButtonBinding.setEnabled(true)
            solvePlacementTestButtonBinding.setLoading(false)
            solvePlacementTestButtonBinding.setText(
                root.getResources().getString(R.string.solve_placement_test)
            )
            solvePlacementTestButtonBinding.setStyle(ButtonStyle.SECONDARY)
        }
        if ((dirtyFlags and 0x1c0L) != 0L) {
            continueButtonBinding.setLoading(continueButtonLoading)
        }
        if ((dirtyFlags and 0x180L) != 0L) {
            continueButtonBinding.setClickAction(continueClickAction)
            solvePlacementTestButtonBinding.setClickAction(solvePlacementTestClickAction)
        }
        if ((dirtyFlags and 0x181L) != 0L) {
            ViewBindingAdapters.setVisibleOrInvisible(dragHandleBinding.getRoot(), dragHandleVisible)
        }
        if ((dirtyFlags and 0x1a0L) != 0L) {
            ViewBindingAdapters.setVisible(
                solvePlacementTestButtonBinding.getRoot(),
                placementTestButtonVisible
            )
        }
        if ((dirtyFlags and 0x184L) != 0L) {
            val userDataText = this.userDataText
            val context = userDataText.context
            // Example: a user whose targetLanguage.isSpecialCourse is true gets the special-case
            // body. False, a null target language or a null user all fall back to the regular
            // body.
            val bodyId = if (user?.targetLanguage?.isSpecialCourse == true) {
                R.string.course_selection_body_special_case
            } else {
                R.string.course_selection_body
            }
            userDataText.text = context.getString(bodyId)
        }
        executeBindingsOn(dragHandleBinding)
        executeBindingsOn(continueButtonBinding)
        executeBindingsOn(solvePlacementTestButtonBinding)
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (dragHandleBinding.hasPendingBindings()) {
            return true
        }
        if (continueButtonBinding.hasPendingBindings()) {
            return true
        }
        return if (solvePlacementTestButtonBinding.hasPendingBindings()) {
            true
        } else false
    }

    /**
     * Assigns 0x100 instead of OR-ing, dropping narrower bits; this loses nothing because 0x100 is
     * in every mask and already forces a full rebind.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x100
        }
        dragHandleBinding.invalidateAll()
        continueButtonBinding.invalidateAll()
        solvePlacementTestButtonBinding.invalidateAll()
        requestRebind()
    }

    /**
     * Maps an observer slot from the companion constants to its dirty bit. Returns true only for
     * BR._all, and false for any other field id or unknown slot.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            VIEW_MODEL_DRAG_HANDLE_VISIBLE -> return onChangeViewModelDragHandleVisible(fieldId)
            CONTINUE_BUTTON -> return onChangeContinueButton(fieldId)
            VIEW_MODEL_USER -> return onChangeViewModelUser(fieldId)
            SOLVE_PLACEMENT_TEST_BUTTON -> return onChangeSolvePlacementTestButton(fieldId)
            DRAG_HANDLE -> return onChangeDragHandle(fieldId)
            VIEW_MODEL_PLACEMENT_TEST_BUTTON_VISIBLE -> return onChangeViewModelPlacementTestButtonVisible(fieldId)
            VIEW_MODEL_CONTINUE_BUTTON_LOADING -> {
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x40L
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Passes the same owner to each included binding so their observation follows the same
     * lifecycle as this one.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        dragHandleBinding.setLifecycleOwner(lifecycleOwner)
        continueButtonBinding.setLifecycleOwner(lifecycleOwner)
        solvePlacementTestButtonBinding.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Adapts the view model's placement-test callback to the Function0 the loading buttons take.
     * withViewModel returns null for a null view model, so no action is installed. invoke
     * dereferences the stored view model with !!.
     */
    class SolvePlacementTestClickListener : Function0<Unit?> {
        private var value: CourseSelectionViewModel? = null
        fun withViewModel(value: CourseSelectionViewModel?): SolvePlacementTestClickListener? {
            this.value = value
            return if (value == null) {
                null
            } else this
        }

        override fun invoke(): Unit? {
            value!!.onSolvePlacementTestButtonClicked()
            return null
        }
    }

    /**
     * Same pattern for the continue button, forwarding to onContinueButtonClicked.
     */
    class ContinueButtonClickListener : Function0<Unit?> {
        private var value: CourseSelectionViewModel? = null
        fun withViewModel(value: CourseSelectionViewModel?): ContinueButtonClickListener? {
            this.value = value
            return if (value == null) {
                null
            } else this
        }

        override fun invoke(): Unit? {
            value!!.onContinueButtonClicked()
            return null
        }
    }

    /**
     * Slots 0 to 6 index the observers used by updateStateFlowRegistration and onFieldChange; they
     * differ from dirty bits, e.g. slot 6 maps to bit 0x40.
     */
    companion object {
        private val VIEW_MODEL_CONTINUE_BUTTON_LOADING = 6
        private val VIEW_MODEL_PLACEMENT_TEST_BUTTON_VISIBLE = 5
        private val DRAG_HANDLE = 4
        private val SOLVE_PLACEMENT_TEST_BUTTON = 3
        private val VIEW_MODEL_USER = 2
        private val CONTINUE_BUTTON = 1
        private val VIEW_MODEL_DRAG_HANDLE_VISIBLE = 0

        /**
         * One include entry per mapped view (seven). Root index 0 includes the drag handle layout
         * at 2 and the same loading-button layout twice, at 3 and 4. sViewsWithIds places the
         * views found by id at 5 and 6.
         */
        private val sIncludes = ViewDataBinding.IncludedLayouts(7)
        private val sViewsWithIds: SparseIntArray

        init {
            sIncludes.setIncludes(
                0,
                arrayOf("drag_handle", "loading_button", "loading_button"),
                intArrayOf(2, 3, 4),
                intArrayOf(2131558476, 2131558657, 2131558657)
            )
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(2131362576, 5)
            sViewsWithIds.put(2131362850, 6)
        }
    }
}
