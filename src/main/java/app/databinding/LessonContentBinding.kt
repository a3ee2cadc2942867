/*
 * Binds a lesson screen layout to a LessonViewModel. It shows the audio or video container for the
 * current content type, sets the instruction text, toggles a motion layout and a sticky frame, and
 * sends back, next and action button clicks to the view model. Pending changes are kept as bits in
 * mDirtyFlags: setViewModel sets 0x40, onFieldChange sets one bit per registered StateFlow or
 * included binding, and invalidateAll resets them to 0x80. executeBindings takes and clears the
 * bits under the lock. It then updates only the views whose masks overlap those bits and runs the
 * two included player bindings last.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.BindingAdapters
import app.callback.ClickListener
import app.lesson.content.ContentType
import app.lesson.content.InstructionType
import app.lesson.content.LessonViewModel
import com.belriria.student.R
import com.belriria.student.custom_view.button.CustomButton
import com.belriria.student.model.learning.lesson.LessonContent
import kotlinx.coroutines.flow.StateFlow

/**
 * The private constructor gets the views that mapBindings found, at the slots set up in the
 * companion tables. For example, slot 9 is the included youtube player binding, slot 10 the audio
 * player binding and slot 14 the container_list RecyclerView. It hands them to the base class in
 * the order the base class expects.
 */
class LessonContentBinding private constructor(component: DataBindingComponent?, view: View, os: Array<Any?>) : BaseLessonContentBinding(component, view, os[4] as TextView?, os[10] as PlayerControlBinding?, os[7] as FrameLayout?, os[11] as ConstraintLayout?, os[14] as RecyclerView?, os[1] as TextView?, os[2] as MotionLayout?, os[8] as CustomButton?, os[5] as ConstraintLayout?, os[3] as TextView?, os[6] as FrameLayout?, os[9] as FillTheGapVideoBindingBase?), ClickListener.ClickHandler {
    /**
     * Bits: 0x1 youtubePlayer, 0x2 sticky flow, 0x4 content type flow, 0x8 lesson content flow,
     * 0x10 audioPlayer, 0x20 motion flow, 0x40 view model, 0x80 full rebind. The value starts with
     * all bits set until init calls invalidateAll.
     */
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout
    /**
     * Listener objects are built once in init with source ids 3, 1 and 2. They call back into
     * onClick and are attached to the buttons only when bit 0x80 is set.
     */
    private val mCallback39: View.OnClickListener
    private val mCallback37: View.OnClickListener
    private val mCallback38: View.OnClickListener
    /**
     * No variable is accepted by id: this returns false for every input, and the model is set
     * through setViewModel instead.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    /**
     * Bit 0x40 is part of every flow mask, so the next pass fetches all four StateFlows again from
     * the new model.
     */
    override fun setViewModel(viewModel: LessonViewModel?) {
        mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Each onChange method marks its bit only for field id 0 and returns false for any other id.
     * The returned value tells the caller of onFieldChange whether anything was marked.
     */
    fun onChangeAudioPlayerBinding(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        return true
    }

    fun onChangeLessonContent(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        return true
    }

    fun onChangeContentType(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        return true
    }

    fun onChangeStickyVisible(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        return true
    }

    fun onChangeYoutubePlayerBinding(localFieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        return true
    }

    /**
     * Source ids come from the listeners built in init: 1 is back, 2 is next and 3 is action.
     * Without a view model, or for any other id, nothing happens.
     */
    override fun onClick(sourceId: Int) {
        val viewModel: LessonViewModel?
        when (sourceId) {
            3 -> {
                viewModel = mViewModel
                viewModel?.onActionClicked()
            }
            1 -> {
                viewModel = mViewModel
                viewModel?.onBackClicked()
            }
            2 -> {
                viewModel = mViewModel
                viewModel?.onNextClicked()
            }
        }
    }

    /**
     * The bits are copied and zeroed under the lock, so a change that arrives during the pass
     * stays pending for the next one. For example, if only a content type emission set 0x4, only
     * the 0xc4 blocks run: the flow is read again and container visibility and the motion
     * transition are applied again, while the text, click listeners and sticky frame stay as they
     * are.
     */
    override fun executeBindings() {
        var isStickyVisible = false
        var isMotionVisible = false
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var stickyVisible: StateFlow<Boolean?>? = null
        val viewModel = mViewModel
        var lessonContent: StateFlow<LessonContent?>? = null
        var contentType: StateFlow<ContentType?>? = null
        var currentContentType: ContentType? = null
        var currentLessonContent: LessonContent? = null
        var motionVisible: StateFlow<Boolean?>? = null
        // 0xee is every flow bit plus 0x40 and 0x80. Each inner mask is one flow bit plus those
        // two, so a new model or a full rebind reads all four flows again.
        if (dirtyFlags and 0xeeL != 0L) {
            run {
                if (dirtyFlags and 0xc2L != 0L) {
                    if (viewModel != null) {
                        stickyVisible = viewModel.observeStickyVisible()
                    }
                    // Registers the flow under local field id 1, so its later emissions come back
                    // through onFieldChange as bit 0x2. With no view model the flow passed here is
                    // null.
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 1, stickyVisible)
                    // A null flow or null value unboxes to false, which hides the sticky frame.
                    isStickyVisible = ViewDataBinding.safeUnbox(stickyVisible?.value)
                }
                run {
                    if (dirtyFlags and 0xc4L != 0L) {
                        if (viewModel != null) {
                            contentType = viewModel.observeContentType()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 2, contentType)
                        if (contentType != null) {
                            currentContentType = contentType.value
                        }
                    }
                    if (dirtyFlags and 0xc8L != 0L) {
                        if (viewModel != null) {
                            lessonContent = viewModel.observeLessonContent()
                        }
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 3, lessonContent)
                        if (lessonContent != null) {
                            currentLessonContent = lessonContent.value
                        }
                    }
                    if (dirtyFlags and 0xe0L != 0L) {
                        if (viewModel != null) {
                            motionVisible = viewModel.observeMotionVisible()
                        }
                        // The motion flow uses id 5 because id 4 belongs to the included audio
                        // player binding.
                        ViewDataBindingKtx.updateStateFlowRegistration(this, 5, motionVisible)
                        isMotionVisible = ViewDataBinding.safeUnbox(motionVisible?.value)
                    }
                }
            }
        }
        // The listener objects never change, so they only need to be attached on a full rebind.
        if (dirtyFlags and 0x80L != 0L) {
            nextButton.setOnClickListener(mCallback38)
            actionButton.setOnClickListener(mCallback39)
            backButton.setOnClickListener(mCallback37)
        }
        // Only AUDIO shows the audio container and only VIDEO shows the video container; any other
        // type hides both. AUDIO also runs the motion layout to its start, while every other type runs it to its end.
        if (dirtyFlags and 0xc4L != 0L) {
            audioContainer.visibility = if (currentContentType === ContentType.AUDIO) View.VISIBLE else View.GONE
            if (currentContentType === ContentType.AUDIO) {
                motionLayout.transitionToStart()
            } else {
                motionLayout.transitionToEnd()
            }
            videoContainer.visibility = if (currentContentType === ContentType.VIDEO) View.VISIBLE else View.GONE
        }
        // A null lesson content, a null instruction or any type other than VIDEO and AUDIO falls
        // back to read_and_translate.
        if (dirtyFlags and 0xc8L != 0L) {
            instructionText.text = instructionText.context.resources
                    .getString(when (currentLessonContent?.instruction) {
                        InstructionType.VIDEO -> R.string.watch_video_and_write
                        InstructionType.AUDIO -> R.string.listen_audio_and_write
                        else -> R.string.read_and_translate
                    })


        }
        if (dirtyFlags and 0xe0L != 0L) {
            BindingAdapters.setVisible(motionLayout, isMotionVisible)
        }
        if (dirtyFlags and 0xc2L != 0L) {
            BindingAdapters.setVisible(stickyFrame, isStickyVisible)
        }
        // The included bindings apply their own pending bits after this binding's views are set.
        executeBindingsOn(youtubePlayer)
        executeBindingsOn(audioPlayer)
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
        if (youtubePlayer.hasPendingBindings()) {
            return true
        }
        return if (audioPlayer.hasPendingBindings()) {
            true
        } else false
    }

    /**
     * The bits are replaced with 0x80 alone. Every mask contains 0x80, so the next pass refreshes
     * all views and attaches the listeners.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x80L
        }
        youtubePlayer.invalidateAll()
        audioPlayer.invalidateAll()
        requestRebind()
    }

    /**
     * Maps local field ids to bits: 0 youtubePlayer, 1 sticky, 2 content type, 3 lesson content, 4
     * audioPlayer, 5 motion flow. These ids must match the ones given to
     * updateStateFlowRegistration and the included layouts. Unknown ids return false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeYoutubePlayerBinding(
                    fieldId)
            1 -> return onChangeStickyVisible(
                    fieldId)
            2 -> return onChangeContentType(
                    fieldId)
            3 -> return onChangeLessonContent(
                    fieldId)
            4 -> return onChangeAudioPlayerBinding(
                    fieldId)
            5 -> {
                if (fieldId != 0) {
                    return false
                }
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x20L
                }
                return true
            }
        }
        return false
    }

    /**
     * The included bindings receive the same lifecycle owner as this one.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        youtubePlayer.setLifecycleOwner(lifecycleOwner)
        audioPlayer.setLifecycleOwner(lifecycleOwner)
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts
        private val sViewsWithIds: SparseIntArray

        /**
         * Slot count is 16. The views at slots 6 and 7 hold the youtube_player_view and
         * audio_player_view layouts, whose bindings go into slots 9 and 10. sViewsWithIds gives
         * slots 11 to 15 to views that are found only by id.
         */
        init {
            sIncludes = ViewDataBinding.IncludedLayouts(16)
            sIncludes.setIncludes(6, arrayOf("youtube_player_view"),
                    intArrayOf(9),
                    intArrayOf(R.layout.youtube_player_view))
            sIncludes.setIncludes(7, arrayOf("audio_player_view"),
                    intArrayOf(10),
                    intArrayOf(R.layout.audio_player_view))
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.container, 11)
            sViewsWithIds.put(R.id.title_container, 12)
            sViewsWithIds.put(R.id.top_layer, 13)
            sViewsWithIds.put(R.id.container_list, 14)
            sViewsWithIds.put(R.id.bottom_container, 15)
        }
    }

    /**
     * Clears the tags of the bound views, except stickyFrame, which is tagged "sticky". The
     * listeners are built before invalidateAll, because the full pass it schedules attaches them.
     */
    init {
        nextButton.tag = null
        setContainedBinding(audioPlayer)
        audioContainer.tag = null
        instructionText.tag = null
        mboundView0 = os[0] as ConstraintLayout
        mboundView0.tag = null
        motionLayout.tag = null
        actionButton.tag = null
        stickyFrame.tag = "sticky"
        backButton.tag = null
        videoContainer.tag = null
        setContainedBinding(youtubePlayer)
        setRootTag(view)
        mCallback39 = ClickListener(this, 3)
        mCallback37 = ClickListener(this, 1)
        mCallback38 = ClickListener(this, 2)
        invalidateAll()
    }

    /**
     * Maps the view tree into 16 slots using the static include and id tables, then passes the
     * result to the private constructor.
     */
    constructor(component: DataBindingComponent?, view: View) : this(component, view, ViewDataBinding.mapBindings(component, view, 16, sIncludes, sViewsWithIds)) {}
}
