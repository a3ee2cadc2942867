/*
 * Binds a fill-the-gap exercise screen. The screen has a bottom sheet with an answer list, a gap
 * text view and included audio and YouTube player layouts, and it is driven by an exercise view
 * model, a shared player view model and a StateFlow of ExerciseMetaInfo. Setters and flow-change
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later copies and
 * clears those bits, re-reads and re-registers the flows, and updates only the views whose masks
 * meet the dirty bits. The included bindings are invalidated, rebound and given the lifecycle
 * owner together with this one.
 */
package app.databinding

import com.belriria.student.BR
import android.text.method.LinkMovementMethod
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import binding.BindingAdapters
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.belriria.student.feature.dashboard.learning.exercise.common.gap_in_text.GapTextView
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.BaseFillTheGapExercise
import app.fillthegap.ExerciseMetaInfo
import fillthegap.FillTheGapViewModel
import kotlinx.coroutines.flow.StateFlow
import app.lesson.coroutines.LessonSharedViewModel
import me.didik.component.StickyNestedScrollView
import mvvm.MVVMListAdapter
import auth.state.ExerciseResult

/**
 * The private constructor receives the view array built by mapBindings and casts each index to the
 * type the base class expects, so the layout must keep this index order.
 */
class ExerciseFillTheGapBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ExerciseFillTheGapBindingBase(
    bindingComponent,
    root,
    bindings[5] as CoordinatorLayout,
    bindings[8] as RecyclerView,
    bindings[6] as ConstraintLayout,
    bindings[10] as PlayerControlBinding,
    bindings[2] as FrameLayout,
    bindings[7] as View,
    bindings[12] as TextView,
    bindings[9] as View,
    bindings[1] as StickyNestedScrollView,
    bindings[4] as GapTextView,
    bindings[3] as FrameLayout,
    bindings[11] as FillTheGapVideoBindingBase
) {

    // Each bit marks a variable or observed value that needs rebinding.
    private var mDirtyFlags = -1L
    private val mboundView0: ConstraintLayout

    /**
     * mapBindings walks the root view tree into a 14-slot array, using sIncludes for the included
     * layouts and sViewsWithIds for the views found by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds)
    )

    /**
     * Tags left on views for mapBindings are cleared here, except on the audio and video
     * containers, which get "sticky" instead. The closing invalidateAll replaces the all-ones
     * start value with bit 0x400, and every mask in executeBindings contains that bit, so the
     * first pass still updates every view.
     */
    init {
        coordinator.setTag(null)
        answerList.setTag(null)
        bottomSheet.setTag(null)
        setContainedBinding(audioPlayer)
        audioContainer.setTag("sticky")
        bottomSheetBackground.setTag(null)
        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.setTag(null)
        dragIndicator.setTag(null)
        scrollView.setTag(null)
        gapText.setTag(null)
        videoContainer.setTag("sticky")
        setContainedBinding(youtubePlayer)
        setRootTag(root)
        invalidateAll()
    }

    /**
     * No variable id is handled, so a generic setVariable call returns false and the typed setters
     * are the only way to supply values.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    /**
     * Unlike the other flows, meta is registered as local field 7 as soon as it is assigned, so
     * its later emissions reach onFieldChange and set bit 0x80.
     */
    override fun setMeta(meta: StateFlow<ExerciseMetaInfo>?) {
        ViewDataBindingKtx.updateStateFlowRegistration(this, 7, meta)
        this.meta = meta
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        notifyPropertyChanged(BR.meta)
        requestRebind()
    }

    override fun setPlayerViewModel(playerViewModel: LessonSharedViewModel?) {
        this.playerViewModel = playerViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x100L
        }
        notifyPropertyChanged(BR.sharedViewModel)
        requestRebind()
    }

    /**
     * Bit 0x200 is in the 0x601, 0x610, 0x620, 0x6c0 and 0x600 masks, so a new view model re-reads
     * every exercise flow and is also handed to the YouTube binding.
     */
    override fun setExerciseViewModel(exerciseViewModel: FillTheGapViewModel?) {
        this.exerciseViewModel = exerciseViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x200L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each onChange handler counts only fieldId 0 as a change, sets its own bit and returns true
     * so a rebind follows. Bit 8, set here, is tested by no mask in executeBindings, so it only
     * makes hasPendingBindings report true.
     */
    fun onChangeAudioPlayer(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 8L
                return true
            }
        }
        return false
    }

    fun onChangePlayerViewModelFavourite(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 4L
                return true
            }
        }
        return false
    }

    /**
     * Bit 0x40 lies in both 0x640 and 0x6c0, so a new evaluation updates the coordinator, the link
     * handling of the gap text and the drag indicator.
     */
    fun onChangeExerciseViewModelResult(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x40L
                return true
            }
        }
        return false
    }

    fun onChangeExerciseViewModelExercise(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 1L
                return true
            }
        }
        return false
    }

    fun onChangeExerciseViewModelSubtitle(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x20L
                return true
            }
        }
        return false
    }

    fun onChangeExerciseViewModelVideo(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
                return true
            }
        }
        return false
    }

    /**
     * Like bit 8, bit 2 is tested by no mask; the YouTube binding is still rebound by
     * executeBindingsOn on every pass.
     */
    fun onChangeYoutubePlayer(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 2L
                return true
            }
        }
        return false
    }

    /**
     * Dirty bits are 1 exercise, 2 YouTube binding, 4 favourite, 8 audio binding, 0x10 video, 0x20
     * subtitle, 0x40 evaluation, 0x80 meta, 0x100 player view model, 0x200 exercise view model and
     * 0x400 full rebind. For example, after setMeta only 0x80 is set, so the 0x6c0, 0x6f1 and
     * 0x480 masks match: the bottom sheet and drag indicator update, while the audio, video and
     * text blocks are skipped.
     */
    public override fun executeBindings() {
        var dirtyFlags = 0L
        // Copying and zeroing the flags under the lock keeps any bit set during this pass for the
        // next pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val playerViewModel = this.playerViewModel
        val meta = this.meta
        val exerciseViewModel = this.exerciseViewModel
        val favouriteDirty = 0x504L and dirtyFlags
        val favourite: Boolean
        if (favouriteDirty != 0L) {
            val favouriteFlow = playerViewModel?.observeIsFavourite()
            ViewDataBindingKtx.updateStateFlowRegistration(this, 2, favouriteFlow)
            // A null view model or a null flow value unboxes to false, which leaves the answer
            // inputs enabled.
            favourite = safeUnbox(favouriteFlow?.value)
        } else {
            favourite = false
        }
        val metaDirty = 0x6c0L and dirtyFlags
        val metaInfo = if (metaDirty != 0L && meta != null) meta.value else null
        var audio: Audio? = null
        var video: YouTubeVideo? = null
        var subtitle: CharSequence? = null
        var result: ExerciseResult<*>? = null
        // 0x6f1 is the union of the exercise, video, subtitle and meta masks. A value whose inner
        // mask misses stays null, but the later blocks test the same masks, so that null never
        // reaches a view.
        if ((0x6f1L and dirtyFlags) != 0L) {
            if ((dirtyFlags and 0x601L) != 0L) {
                val exerciseFlow = exerciseViewModel?.exercise
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, exerciseFlow)
                val exercise = exerciseFlow?.value as BaseFillTheGapExercise?
                audio = exercise?.audio
            }
            if ((dirtyFlags and 0x610L) != 0L) {
                val videoFlow = exerciseViewModel?.video
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, videoFlow)
                video = videoFlow?.value
            }
            if ((dirtyFlags and 0x620L) != 0L) {
                val subtitleFlow = exerciseViewModel?.solvingFieldText
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, subtitleFlow)
                subtitle = subtitleFlow?.value
            }
            // The evaluation flow is read under the meta mask, and that mask covers every bit of
            // 0x640, so result is always fresh when the coordinator block below runs.
            if (metaDirty != 0L) {
                val resultFlow = exerciseViewModel?.evaluation
                ViewDataBindingKtx.updateStateFlowRegistration(this, 6, resultFlow)
                result = resultFlow?.value
            }
        }
        if ((dirtyFlags and 0x640L) != 0L) {
            BindingAdapters.setResult(coordinator, result)
            val instance = LinkMovementMethod.getInstance()
            // Links stay clickable only while result is null or a LinkableTextState; any other
            // ExerciseResult subtype sets the movement method to null.
            gapText.movementMethod =
                if (result != null && result !is ExerciseResult.LinkableTextState) null else instance
        }
        if ((0x480L and dirtyFlags) != 0L) {
            // This block runs on the first pass and on every meta change, so meta must already
            // hold a non-null flow by then or the !! throws.
            val info = metaInfo!!
            answerList.setPadding(
                answerList.paddingLeft,
                answerList.paddingTop,
                answerList.paddingRight,
                if (info.isVisible) answerList.context.resources.getDimension(2131165269).toInt() else 0
            )
            // The sheet's drag, fit-to-contents, hide and state settings all come from
            // ExerciseMetaInfo, and isVisible also decides the answer list's bottom padding and
            // whether the background shows.
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.isDraggable = info.isDraggable
            behavior.isFitToContents = info.isVisible
            behavior.isHideable = info.isCollapsible
            behavior.state = if (info.isVisible) 3 else 4
            bottomSheetBackground.visibility = if (info.isVisible) View.VISIBLE else View.GONE
            scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, info.bottomPadding)
        }
        if (favouriteDirty != 0L) {
            // The non-null cast requires answerList to already have an MVVMListAdapter on the
            // first pass. While the favourite flow holds true, the adapter and the gap text are
            // disabled.
            val adapter = answerList.adapter as MVVMListAdapter<*, *>
            val enabled = !favourite
            adapter.enabledState = enabled
            gapText.isClickable = enabled
            gapText.isFocusable = enabled
            gapText.isEnabled = enabled
        }
        if ((dirtyFlags and 0x601L) != 0L) {
            BindingAdapters.setVisibleIfNotNull(audioPlayer.root, audio)
            BindingAdapters.setVisibleIfNotNull(audioContainer, audio)
        }
        if (metaDirty != 0L) {
            // A null result passes the !is check, so the indicator shows whenever the sheet is
            // visible and the result is not a DraggableTextState.
            dragIndicator.visibility =
                if (metaInfo!!.isVisible && result !is ExerciseResult.DraggableTextState) View.VISIBLE else View.GONE
        }
        if ((dirtyFlags and 0x620L) != 0L) {
            gapText.text = subtitle?.trim()
        }
        if ((dirtyFlags and 0x610L) != 0L) {
            BindingAdapters.setVisibleIfNotNull(videoContainer, video)
        }
        // The YouTube binding gets a view model only on a full rebind or after a new exercise view
        // model is set.
        if ((dirtyFlags and 0x600L) != 0L) {
            youtubePlayer.setViewModel(exerciseViewModel)
        }
        executeBindingsOn(audioPlayer)
        executeBindingsOn(youtubePlayer)
    }

    /**
     * Pending work in either included binding counts as pending work for this binding.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (audioPlayer.hasPendingBindings()) {
            return true
        }
        if (youtubePlayer.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Any single bits are dropped in favour of bit 0x400, since every mask already contains it.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1024L
        }
        audioPlayer.invalidateAll()
        youtubePlayer.invalidateAll()
        requestRebind()
    }

    /**
     * Routes each registered local field id to its dirty bit: 0 exercise, 1 YouTube binding, 2
     * favourite, 3 audio binding, 4 video, 5 subtitle, 6 evaluation and 7 meta. Unknown ids, and
     * id 7 with a non-zero fieldId, return false.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                obj as StateFlow<*>?
                return onChangeExerciseViewModelExercise(fieldId)
            }
            1 -> {
                obj as FillTheGapVideoBindingBase?
                return onChangeYoutubePlayer(fieldId)
            }
            2 -> {
                obj as StateFlow<*>?
                return onChangePlayerViewModelFavourite(fieldId)
            }
            3 -> {
                obj as PlayerControlBinding?
                return onChangeAudioPlayer(fieldId)
            }
            4 -> {
                obj as StateFlow<*>?
                return onChangeExerciseViewModelVideo(fieldId)
            }
            5 -> {
                obj as StateFlow<*>?
                return onChangeExerciseViewModelSubtitle(fieldId)
            }
            6 -> {
                obj as StateFlow<*>?
                return onChangeExerciseViewModelResult(fieldId)
            }
            7 -> {
                obj as StateFlow<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x80L
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        audioPlayer.setLifecycleOwner(lifecycleOwner)
        youtubePlayer.setLifecycleOwner(lifecycleOwner)
    }

    companion object {
        private val sIncludes = ViewDataBinding.IncludedLayouts(14)
        private val sViewsWithIds: SparseIntArray

        init {
            // Slot 2 holds the audio player layout bound at index 10 and slot 3 the YouTube layout
            // at index 11, which the constructor casts to the included binding types.
            sIncludes.setIncludes(2, arrayOf("audio_player_view"), intArrayOf(10), intArrayOf(2131558444))
            sIncludes.setIncludes(3, arrayOf("youtube_player_view"), intArrayOf(11), intArrayOf(2131558745))
            sViewsWithIds = SparseIntArray()
            // These two views, at indexes 12 and 13, are found by resource id instead of by tag.
            sViewsWithIds.put(2131362483, 12)
            sViewsWithIds.put(2131362626, 13)
        }
    }
}
