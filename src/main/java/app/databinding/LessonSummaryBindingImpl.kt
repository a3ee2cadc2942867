/*
 * Binds a lesson summary screen's views to a LessonSummaryViewModel and a successful flag. Setters
 * and StateFlow change notifications record what changed by OR-ing bits into mDirtyFlags and
 * requesting a rebind. executeBindings later takes and clears those bits and updates only the
 * views whose masks match. The bits are 1 appearance, 2 progress, 4 notification hud, 8 summary,
 * 16 field slot 4, 32 successful, 64 view model and 128 full invalidate. The included leaveReview
 * and notificationHud bindings are rebound, invalidated and given the lifecycle owner together
 * with this one, and the two click callbacks route presses to the view model.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import app.binding.BindingAdapters
import app.callback.FunctionCallback
import app.callback.OnClickCallback
import app.dashboard.lessonsummary.Appearance
import app.dashboard.lessonsummary.LessonSummaryViewModel
import level.CurrentLevelMapper
import notification.LessonProgress
import app.theme.ButtonColor
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.custom_view.button.CustomButton
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import kotlinx.coroutines.flow.StateFlow

/**
 * Receives the views found by mapBindings in os, indexed by slot, and casts each slot for the base
 * binding. Slot 0 is the root, and slots 16 and 17 hold the included bindings.
 */
class LessonSummaryBindingImpl private constructor(component: DataBindingComponent?, view: View, os: Array<Any?>) : LessonSummaryBinding(component, view, os[2] as LottieAnimationView, os[19] as LottieAnimationView, os[25] as LottieAnimationView, os[10] as ConstraintLayout, os[11] as TextView, os[24] as View, os[13] as TextView, os[20] as LottieAnimationView, os[4] as View, os[16] as ViewLeaveReviewBinding, os[17] as RenvaRioHudBinding, os[15] as ConstraintLayout, os[12] as TextView, os[14] as CustomButton, os[9] as TextView, os[8] as TextView, os[21] as LottieAnimationView, os[1] as LottieAnimationView, os[3] as LinearLayout, os[6] as LinearLayout, os[7] as TextView, os[22] as LottieAnimationView, os[5] as TextView), OnClickCallback.Listener, FunctionCallback.Listener {

    /**
     * 27 is the slot count. sIncludes and sViewsWithIds tell mapBindings which slots are included
     * layouts and which views are found by id.
     */
    constructor(component: DataBindingComponent?, view: View) : this(component, view, ViewDataBinding.mapBindings(component, view, 27, sIncludes, sViewsWithIds))

    /**
     * -1 marks every bit until init calls invalidateAll, which overwrites the flags with 128.
     */
    private var mDirtyFlags: Long = -1L
    private val mboundView0: ConstraintLayout
    /**
     * Passed to leaveReview as its button action. It is created in init with id 1.
     */
    private val mCallback69: () -> Unit
    /**
     * Set on actionButton as its click listener. It is created in init with id 2.
     */
    private val mCallback70: View.OnClickListener

    init {
        // Resets each mapped view's tag to null once mapBindings has located it.
        resultAnimation.setTag(null)
        correctAnswersContainer.setTag(null)
        correctAnswersText.setTag(null)
        hintLabel.setTag(null)
        evaluationIcon.setTag(null)
        // Registers leaveReview as a contained binding of this one, and notificationHud is
        // registered the same way below.
        setContainedBinding(leaveReview)
        mboundView0 = os[0] as ConstraintLayout
        mboundView0.setTag(null)
        setContainedBinding(notificationHud)
        notificationHudContainer.setTag(null)
        solutionPercentageText.setTag(null)
        actionButton.setTag(null)
        recommendedLevelSubtitleText.setTag(null)
        recommendedLevelTitleText.setTag(null)
        starsAnimation.setTag(null)
        summaryContainer.setTag(null)
        subtitleContainer.setTag(null)
        subtitleText.setTag(null)
        titleText.setTag(null)
        setRootTag(view)
        mCallback70 = OnClickCallback(this, 2)
        mCallback69 = FunctionCallback(this, 1)
        // Sets bit 128 so the first executeBindings applies every view, including the one-time
        // listeners.
        invalidateAll()
    }

    /**
     * Returns false for every id, so variables are set only through setSuccessful and
     * setViewModel.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun setSuccessful(success: Boolean?) {
        this.successful = success
        // This monitor guards mDirtyFlags, which executeBindings reads and clears under the same
        // lock.
        synchronized(this) {
            // Bit 32 is matched only by mask 0xa0, so this change updates just
            // actionButton.isEnabled.
            mDirtyFlags = mDirtyFlags or 32L
        }
        notifyPropertyChanged(BR.enabledState)
        requestRebind()
    }

    override fun setViewModel(viewModel: LessonSummaryViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            // Bit 64 is in every view model mask (0xcb, 0xc9, 0xc8, 0xc2, 0xc1), so a new view
            // model re-reads and re-registers all three flows.
            mDirtyFlags = mDirtyFlags or 64L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    /**
     * Only property id 0 sets bit 4 and returns true to queue a rebind. Any other id returns false
     * and changes nothing.
     */
    fun onChangeNotificationHud(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 4L
                return true
            }
        }
        return false
    }

    fun onChangeViewModelAppearance(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 1L
                return true
            }
        }
        return false
    }

    fun onChangeViewModelProgress(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 2L
                return true
            }
        }
        return false
    }

    fun onChangeViewModelSummary(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 8L
                return true
            }
        }
        return false
    }

    /**
     * Ignores i and does nothing while no view model is set.
     */
    override fun onRetryClick(i: Int) {
        val viewModel: LessonSummaryViewModel? = this.viewModel
        if (viewModel != null) {
            viewModel.onRetry()
        }
    }

    /**
     * Does nothing while no view model is set.
     */
    override fun onContinueClick() {
        val viewModel: LessonSummaryViewModel? = this.viewModel
        if (viewModel != null) {
            viewModel.onContinue()
        }
    }

    override fun executeBindings() {
        var l: Long
        synchronized(this) {
            // Takes a snapshot of the flags and clears them under the lock, so changes made during
            // this pass queue a new pass instead of being lost.
            l = mDirtyFlags
            mDirtyFlags = 0L
        }
        val successfulValue: Boolean? = successful
        val viewModelValue: LessonSummaryViewModel? = viewModel
        // 0xa0 is 128 | 32, so enabled is recomputed only on a full invalidate or after
        // setSuccessful. A null successful unboxes to false.
        val successfulDirty = l and 0xa0L
        val enabled = if (successfulDirty != 0L) ViewDataBinding.safeUnbox(successfulValue) else false
        var number: Number? = null
        var value: Appearance? = null
        var value1: LessonResultSummary? = null
        var value2: LessonProgress? = null
        var recommendedLevelSubTitle: String? = null
        var recommendedLevelTitle: String? = null
        var hintText: String? = null
        var isSuccessful = false
        // 0xcb joins every bit whose views need flow values. For example, flags of 32 alone give
        // 32 & 0xcb = 0, and no flow is read.
        if (l and 0xcbL != 0L) {
            // Appearance and summary are read together because the title and icon step under 0xc9
            // needs both values.
            if (l and 0xc9L != 0L) {
                var appearanceFlow: StateFlow<Appearance?>? = null
                var summaryFlow: StateFlow<LessonResultSummary?>? = null
                if (viewModelValue != null) {
                    appearanceFlow = viewModelValue.appearance()
                    summaryFlow = viewModelValue.summary()
                }
                // Registering slots 0 and 3 moves the subscriptions to the current view model's
                // flows, or drops them when it is null. Later emissions arrive in onFieldChange
                // with i equal to 0 or 3.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, appearanceFlow)
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, summaryFlow)
                if (appearanceFlow != null) {
                    value = appearanceFlow.value
                }
                if (summaryFlow != null) {
                    value1 = summaryFlow.value
                }
                // 0xc8 leaves out the appearance bit, so a change to appearance alone skips these
                // text fields.
                if (l and 0xc8L != 0L && value1 != null) {
                    recommendedLevelSubTitle = value1.recommendedLevelSubTitle
                    recommendedLevelTitle = value1.recommendedLevelTitle
                    hintText = value1.hintText
                }
                // A null summary or a null isSuccessful becomes false.
                isSuccessful = ViewDataBinding.safeUnbox(value1?.isSuccessful)
            }
            if (l and 0xc2L != 0L) {
                var progressFlow: StateFlow<LessonProgress?>? = null
                if (viewModelValue != null) {
                    progressFlow = viewModelValue.progress()
                }
                // Progress uses slot 1, so its emissions set bit 2 and refresh only the hud.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, progressFlow)
                if (progressFlow != null) {
                    value2 = progressFlow.value
                }
            }
        }
        // animations, visibilities and subtitle that depend on the appearance
        if (l and 0xc1L != 0L && value != null) {
            val appearance = value
            resultAnimation.setAnimation(
                when (appearance) {
                    // The three result-only appearances share one animation resource, and every
                    // other appearance uses the second one.
                    Appearance.CORRECT_ANSWERS_WITHOUT_STARS, Appearance.PLACEMENT_TEST, Appearance.PA_EXAM -> 2131951617
                    else -> 2131951616
                }
            )
            correctAnswersContainer.visibility = if (listOf(Appearance.PLACEMENT_TEST, Appearance.CORRECT_ANSWERS_WITH_STARS, Appearance.CORRECT_ANSWERS_WITHOUT_STARS, Appearance.PA_EXAM).contains(appearance)) View.VISIBLE else View.GONE
            evaluationIcon.visibility = when (appearance) {
                Appearance.PLACEMENT_TEST, Appearance.PA_EXAM -> View.VISIBLE
                else -> View.GONE
            }
            recommendedLevelSubtitleText.visibility = if (appearance == Appearance.PLACEMENT_TEST) View.VISIBLE else View.GONE
            recommendedLevelTitleText.visibility = if (appearance == Appearance.PLACEMENT_TEST) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the stars' space in the layout. The animation
            // replays on each pass that touches appearance.
            if (listOf(Appearance.SUBTITLE_WITH_GOALS_AND_STARS, Appearance.SUBTITLE_WITHOUT_GOALS_WITH_STARS, Appearance.CORRECT_ANSWERS_WITH_STARS).contains(appearance)) {
                starsAnimation.visibility = View.VISIBLE
                starsAnimation.playAnimation()
            } else {
                starsAnimation.visibility = View.INVISIBLE
            }
            summaryContainer.visibility = when (appearance) {
                Appearance.CORRECT_ANSWERS_WITHOUT_STARS, Appearance.PLACEMENT_TEST, Appearance.PA_EXAM -> View.GONE
                else -> View.VISIBLE
            }
            // PLACEMENT_TEST shows this container while subtitleText below stays GONE with empty
            // text.
            subtitleContainer.visibility = if (listOf(Appearance.PLACEMENT_TEST, Appearance.SUBTITLE_WITH_GOALS_AND_STARS, Appearance.SUBTITLE_WITHOUT_GOALS_WITH_STARS).contains(appearance)) View.VISIBLE else View.GONE
            subtitleText.text = when (appearance) {
                Appearance.SUBTITLE_WITH_GOALS_AND_STARS -> subtitleText.context.getString(2132017710)
                Appearance.SUBTITLE_WITHOUT_GOALS_WITH_STARS -> subtitleText.context.getString(2132017711)
                else -> ""
            }
            subtitleText.visibility = if (appearance != Appearance.SUBTITLE_WITH_GOALS_AND_STARS && appearance != Appearance.SUBTITLE_WITHOUT_GOALS_WITH_STARS) View.GONE else View.VISIBLE
        }
        // This block is reached only when 0xc9 ran, because 0xc8 is a subset of 0xc9. A null
        // summary skips it, so the texts keep their earlier values.
        if (l and 0xc8L != 0L && value1 != null) {
            val summary = value1
            // Fills the string's format arguments with correctAnswers and totalAnswers, in that
            // order.
            correctAnswersText.text = correctAnswersText.context.getString(2132017713, summary.correctAnswers, summary.totalAnswers)
            TextViewBindingAdapter.setText(hintLabel, hintText)
            BindingAdapters.setHintText(hintLabel, hintText)
            solutionPercentageText.text = solutionPercentageText.context.getString(2132017714, summary.solutionPercentage)
            TextViewBindingAdapter.setText(recommendedLevelSubtitleText, recommendedLevelSubTitle)
            TextViewBindingAdapter.setText(recommendedLevelTitleText, recommendedLevelTitle)
        }
        if (l and 0xc9L != 0L) {
            // A recommended level takes precedence. Without one, only PA_EXAM picks a pass or fail
            // drawable. For example, PA_EXAM with a null isSuccessful matches neither branch,
            // number stays null, and the icon background is left unchanged.
            val recommendedLevel = value1?.recommendedLevel
            if (recommendedLevel != null) {
                number = CurrentLevelMapper.fromLevel(recommendedLevel).iconRes
            } else {
                if (value == Appearance.PA_EXAM && value1?.isSuccessful == true) {
                    number = 2131231368
                } else if (value == Appearance.PA_EXAM && value1?.isSuccessful == false) {
                    number = 2131231367
                }
            }
            if (number != null) {
                evaluationIcon.background = AppCompatResources.getDrawable(evaluationIcon.context, number.toInt())
            }
            val appearance = value
            // A null appearance leaves the title untouched. For PA_EXAM, isSuccessful picks
            // between two strings.
            if (appearance != null) titleText.text = titleText.context.getString(
                when (appearance) {
                    Appearance.PLACEMENT_TEST -> 2132017715
                    Appearance.PA_EXAM -> if (isSuccessful) 2132017513 else 2132017512
                    else -> 2132017716
                }
            )
        }
        // Bit 128 is set only by invalidateAll, so the listeners and button styling are applied
        // only on a full invalidate.
        if (l and 0x80L != 0L) {
            leaveReview.setButtonColor(ButtonColor.BLUE)
            leaveReview.setOnButtonClick(mCallback69)
            leaveReview.setButtonText(root.resources.getString(2132017650))
            actionButton.setOnClickListener(mCallback70)
        }
        if (l and 0xc2L != 0L) {
            // Passes the latest progress value straight to the included hud binding.
            notificationHud.hud = value2
        }
        if (successfulDirty != 0L) {
            actionButton.isEnabled = enabled
        }
        // Runs on every pass whatever the flags, so the children apply their own pending changes.
        executeBindingsOn(leaveReview)
        executeBindingsOn(notificationHud)
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because bit 128 alone matches every mask in
            // executeBindings.
            mDirtyFlags = 128
        }
        leaveReview.invalidateAll()
        notificationHud.invalidateAll()
        requestRebind()
    }

    /**
     * Reports pending work if this binding or either included binding has any.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (leaveReview.hasPendingBindings() || notificationHud.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Passes the same owner to both included bindings so they follow this binding's owner.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        leaveReview.setLifecycleOwner(lifecycleOwner)
        notificationHud.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * i is the registration slot and i2 is the property id. Slots 0 to 3 map to bits 1, 2, 4 and
     * 8, and slot 4 maps to bit 16.
     */
    override fun onFieldChange(i: Int, o: Any?, i2: Int): Boolean {
        when (i) {
            0 -> return onChangeViewModelAppearance(i2)
            1 -> return onChangeViewModelProgress(i2)
            2 -> return onChangeNotificationHud(i2)
            3 -> return onChangeViewModelSummary(i2)
            4 -> if (i2 == 0) {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x10L
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(27)
        private val sViewsWithIds: SparseIntArray

        init {
            // Root slot 0 includes view_leave_review into slot 16, and slot 15 includes
            // dropdown_notification_hud into slot 17.
            sIncludes.setIncludes(0, arrayOf("view_leave_review"), intArrayOf(16), intArrayOf(2131558744))
            sIncludes.setIncludes(15, arrayOf("dropdown_notification_hud"), intArrayOf(17), intArrayOf(2131558477))
            sViewsWithIds = SparseIntArray()
            // Maps view ids to slots 18 to 26 so mapBindings can find these views by id.
            sViewsWithIds.put(2131362993, 18)
            sViewsWithIds.put(2131362120, 19)
            sViewsWithIds.put(2131362351, 20)
            sViewsWithIds.put(2131362917, 21)
            sViewsWithIds.put(2131363125, 22)
            sViewsWithIds.put(2131362188, 23)
            sViewsWithIds.put(2131362257, 24)
            sViewsWithIds.put(2131362162, 25)
            sViewsWithIds.put(2131361859, 26)
        }
    }
}
