/*
 * Drives the pronunciation exercise screen from a PronunciationViewModel: instruction text, a
 * record view, feedback text, an animation and an included flashcard. setExerciseViewModel sets
 * bit 128 and requests a rebind. executeBindings then registers five of the view model's state
 * flows under local field ids, reads their values and applies them to views. When a flow emits,
 * onFieldChange turns its field id into one dirty bit, so the next pass refreshes only the views
 * that depend on it. Invalidation, pending checks, execution and lifecycle owner are all passed on
 * to the included flashcard binding.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import auth.state.ButtonStyle
import auth.state.ExerciseResult
import audio.AudioInfo
import app.speech.ExerciseState
import app.lesson.coroutines.LessonSharedViewModel
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.custom_view.button.CustomButton
import com.belriria.student.util.view.FlashcardContainer
import expression.ExpressionViewModel
import bindingadapters.BindingAdapters
import app.bindingadapters.StyledViewBindingAdapters
import adapters.TextBindingAdapter
import com.belriria.student.R
import callback.OnClickListener
import pronunciation.PronunciationViewModel

// Pronunciation exercise binding
class ExercisePronunciationBinding private constructor(
    component: DataBindingComponent?, root: View, bindings: Array<Any?>
) : ExerciseBindingBase(
    component,
    root,
    bindings[6] as CustomButton,
    bindings[13] as View,
    bindings[11] as View,
    bindings[7] as Layer,
    bindings[9] as ConstraintLayout,
    bindings[8] as FlashCardBinding,
    bindings[2] as FlashcardContainer,
    bindings[1] as TextView,
    bindings[4] as LottieAnimationView,
    bindings[3] as ImageButton,
    bindings[10] as View,
    bindings[5] as TextView
), OnClickListener.Listener {
    /**
     * mapBindings fills 16 slots using the include and id tables in the companion object.
     */
    constructor(component: DataBindingComponent?, root: View) : this(
        component, root, mapBindings(component, root, 16, sIncludes, sViewsWithIds)
    )

    /**
     * Bits are 1 exercise flow, 2 isRecording flow, 4 included flashcard, 8 evaluation flow, 16
     * translation flow, 32 speech recognizer state flow, 128 view model and 256 full refresh.
     */
    private var mDirtyFlags = -1L
    private val rootBinding = bindings[0] as NestedScrollView
    /**
     * Created with this binding as its listener and id 1; it is attached to the submit button only
     * on a full-refresh pass.
     */
    private val callback36: OnClickListener = OnClickListener(this, 1)

    init {
        submitButton.tag = null
        actionsLayer.tag = null
        // Registers the flashcard binding as a child of this one.
        setContainedBinding(flashcardIncluded)
        cardContainer.tag = null
        instructionText.tag = null
        animationView.tag = null
        rootBinding.tag = null
        recordView.tag = null
        feedbackText.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    /**
     * Only stores the shared view model; it sets no bit and requests no rebind.
     */
    override fun setFeedbackState(viewModel: LessonSharedViewModel?) {
        this.lessonSharedViewModel = viewModel
    }

    override fun setExerciseViewModel(viewModel: PronunciationViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 128L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Reached for local field 2; field id 0 sets bit 4 and reports the change as handled.
     */
    fun onChangeFlashcardIncluded(index: Int): Boolean {
        when (index) {
            0 -> {
                synchronized(this) { mDirtyFlags = mDirtyFlags or 4L }
                return true
            }
        }
        return false
    }

    /**
     * Reached for local field 3, which executeBindings registers to the evaluation flow, so bit 8
     * refreshes the record view's enabled state and the feedback visibility.
     */
    fun onChangeRecordingState(index: Int): Boolean {
        when (index) {
            0 -> {
                synchronized(this) { mDirtyFlags = mDirtyFlags or 8L }
                return true
            }
        }
        return false
    }

    /**
     * Reached for local field 0, the exercise flow; bit 1 refreshes the instruction text.
     */
    fun onChangeInstruction(index: Int): Boolean {
        when (index) {
            0 -> {
                synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
                return true
            }
        }
        return false
    }

    /**
     * Reached for local field 4, the translation flow; bit 16 hands the new translation to the
     * flashcard.
     */
    fun onChangeFeedback(index: Int): Boolean {
        when (index) {
            0 -> {
                synchronized(this) { mDirtyFlags = mDirtyFlags or 16L }
                return true
            }
        }
        return false
    }

    /**
     * Reached for local field 1, the isRecording flow; bit 2 refreshes the loading state of
     * actionsLayer.
     */
    fun onChangeProgress(index: Int): Boolean {
        when (index) {
            0 -> {
                synchronized(this) { mDirtyFlags = mDirtyFlags or 2L }
                return true
            }
        }
        return false
    }

    /**
     * The view model is read at click time, so one set after binding is used, and a click with no
     * view model does nothing.
     */
    override fun onSubmitClick(viewId: Int) {
        val viewModel = this.viewModel
        if (viewModel != null) {
            viewModel.retry()
        }
    }

    override fun executeBindings() {
        var instruction: String?
        var isRecording: Boolean
        var translation: ExpressionViewModel?
        var progress: ExerciseResult<AudioInfo>?
        var exerciseState: ExerciseState?
        val dirtyFlags = synchronized(this) {
            val flags = this.mDirtyFlags
            this.mDirtyFlags = 0L
            flags
        }
        // 0x1BB joins bits 1, 2, 8, 16, 32, 128 and 256; a pass with only bit 4 set skips every
        // read and keeps the null or false defaults.
        if ((dirtyFlags and 0x1BBL) == 0L) {
            instruction = null
            isRecording = false
            translation = null
            progress = null
            exerciseState = null
        } else {
            if ((dirtyFlags and 0x181L) == 0L) {
                instruction = null
            } else {
                val exercise = viewModel?.exercise
                // Registering under id 0 makes later emissions of this flow reach onFieldChange as
                // local field 0.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, exercise)
                instruction = exercise?.value?.instructions
            }
            if ((dirtyFlags and 0x182L) == 0L) {
                isRecording = false
            } else {
                val isRecordingState = viewModel?.isRecording
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, isRecordingState)
                // safeUnbox makes a missing view model or value read as false.
                isRecording = safeUnbox(isRecordingState?.value)
            }
            if ((dirtyFlags and 0x1A8L) == 0L) {
                progress = null
                exerciseState = null
            } else {
                // Evaluation and recognizer state are read together because the enabled state
                // needs both; a pass with only bit 32 still re-reads evaluation.
                val progressState = viewModel?.evaluation
                val exerciseStateState = viewModel?.speechRecognizerState
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, progressState)
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, exerciseStateState)
                progress = progressState?.value
                exerciseState = exerciseStateState?.value
            }
            if ((dirtyFlags and 0x190L) != 0L) {
                val translationState = viewModel?.translation
                ViewDataBindingKtx.updateStateFlowRegistration(this, 4, translationState)
                translation = translationState?.value
            } else {
                translation = null
            }
        }
        // Only a full refresh attaches the click callback and styles the animation view, since
        // neither uses view-model data.
        if ((dirtyFlags and 0x100L) != 0L) {
            submitButton.setOnClickListener(callback36)
            StyledViewBindingAdapters.setStyle(animationView, ButtonStyle.SECONDARY)
        }
        if ((dirtyFlags and 0x182L) != 0L) {
            BindingAdapters.setLoading(actionsLayer, isRecording)
        }
        if ((dirtyFlags and 0x190L) != 0L) {
            flashcardIncluded.expressionViewModel = translation
        }
        if ((dirtyFlags and 0x181L) != 0L) {
            TextBindingAdapter.setText(instructionText, instruction)
        }
        if ((dirtyFlags and 0x1A0L) != 0L) {
            // Idle or Disabled shows the animation; Active, Loading, Error, Success or a null
            // state hides it.
            val visibility = if (exerciseState == ExerciseState.Idle || exerciseState == ExerciseState.Disabled) View.VISIBLE else View.GONE
            animationView.setVisibility(visibility)
            // A null exerciseState makes both resource helpers throw, so they are called only
            // with a non-null feedback state.
            if (exerciseState != null) {
                recordView.background = ContextCompat.getDrawable(
                    recordView.context,
                    getRecordBackgroundRes(exerciseState)
                )
                feedbackText.text = feedbackText.context.getString(getFeedbackTextRes(exerciseState))
            }
        }
        if ((dirtyFlags and 0x1A8L) != 0L) {
            // Enabled only while no evaluation value exists and the state is not Disabled: null
            // progress with Active gives true, while any progress gives false.
            recordView.isEnabled = getRecordEnabledState(progress, exerciseState)
        }
        if ((dirtyFlags and 0x188L) != 0L) {
            // INVISIBLE keeps the text's space in the layout, whereas GONE would let other views
            // move into it.
            feedbackText.visibility =
                if (progress !is ExerciseResult.DraggableTextState) View.VISIBLE else View.INVISIBLE
        }
        // Runs the flashcard's pending bindings after the translation has been handed to it.
        executeBindingsOn(flashcardIncluded)
    }

    /**
     * Idle and Disabled share one background; Loading, Error and Success share another.
     */
    private fun getRecordBackgroundRes(state: ExerciseState?): Int {
        return when (state) {
            ExerciseState.Active -> 2131231799
            ExerciseState.Idle, ExerciseState.Disabled -> 2131231798
            ExerciseState.Loading, is ExerciseState.Error, is ExerciseState.Success -> 2131232058
            null -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns a string resource for the feedback text; only Disabled uses a named resource.
     */
    private fun getFeedbackTextRes(state: ExerciseState?): Int {
        return when (state) {
            ExerciseState.Active -> 2132017517
            ExerciseState.Disabled -> R.string.pronunciation_unavailable
            ExerciseState.Idle -> 2132017893
            ExerciseState.Loading, is ExerciseState.Success, is ExerciseState.Error -> 2132018003
            null -> throw NoWhenBranchMatchedException()
        }
    }

    private fun getRecordEnabledState(progress: ExerciseResult<AudioInfo>?, state: ExerciseState?): Boolean {
        return progress == null && state !is ExerciseState.Disabled
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) return true
        }
        // Pending work in the included flashcard also counts, so a change only in the child still
        // reports work.
        return flashcardIncluded.hasPendingBindings()
    }

    override fun invalidateAll() {
        // Bit 256 alone reaches every view update, because each mask in executeBindings includes
        // it.
        synchronized(this) { this.mDirtyFlags = 256L }
        flashcardIncluded.invalidateAll()
        requestRebind()
    }

    /**
     * Local field ids match those passed to updateStateFlowRegistration, plus 2 for the flashcard;
     * only field id 0 from a source sets a bit, and anything else returns false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeInstruction(fieldId)
            }
            1 -> {
                return onChangeProgress(fieldId)
            }
            2 -> {
                return onChangeFlashcardIncluded(fieldId)
            }
            3 -> {
                return onChangeRecordingState(fieldId)
            }
            4 -> {
                return onChangeFeedback(fieldId)
            }
            5 -> {
                if (fieldId == 0) {
                    synchronized(this) { mDirtyFlags = mDirtyFlags or 32L }
                    return true
                }
            }
        }
        return false
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // The flashcard gets the same owner, so its observers follow this screen's lifecycle.
        flashcardIncluded.lifecycleOwner = lifecycleOwner
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts
        private val sViewsWithIds: SparseIntArray

        init {
            // The include sits in the view at slot 2, and its binding is stored in slot 8 of the
            // 16-slot array.
            sIncludes = ViewDataBinding.IncludedLayouts(16).apply {
                this.setIncludes(
                    2, arrayOf<String>("flash_card"),
                    intArrayOf(8), intArrayOf(2131558481)
                )
            }
            // Views needed only by id are mapped to slots 9 to 15.
            sViewsWithIds = SparseIntArray().apply {
                this.put(R.id.explanation_transparent_layer, 9)
                this.put(R.id.releaseToSkip, 10)
                this.put(R.id.card_inner_container, 11)
                this.put(R.id.middle_flex, 12)
                this.put(R.id.bottom, 13)
                this.put(R.id.card_body_container, 14)
                this.put(R.id.explanation_cover_layer, 15)
            }
        }
    }
}
