/*
 * Stands in for generated code: the base binding of layout fragment_lesson_result_summary (the lesson's result
 * summary; its binding is LessonSummaryBindingImpl). The views come in the order the binding passes them.
 */
package app.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.dashboard.lessonsummary.LessonSummaryViewModel
import com.airbnb.lottie.LottieAnimationView
import com.belriria.student.custom_view.button.CustomButton

abstract class LessonSummaryBinding(
    bindingComponent: DataBindingComponent?,
    root: View,
    @JvmField val resultAnimation: LottieAnimationView,
    @JvmField val starOne: LottieAnimationView,
    @JvmField val starAnimation: LottieAnimationView,
    @JvmField val correctAnswersContainer: ConstraintLayout,
    @JvmField val correctAnswersText: TextView,
    @JvmField val divider: View,
    @JvmField val hintLabel: TextView,
    @JvmField val starTwo: LottieAnimationView,
    @JvmField val evaluationIcon: View,
    @JvmField val leaveReview: ViewLeaveReviewBinding,
    @JvmField val notificationHud: RenvaRioHudBinding,
    @JvmField val notificationHudContainer: ConstraintLayout,
    @JvmField val solutionPercentageText: TextView,
    @JvmField val actionButton: CustomButton,
    @JvmField val recommendedLevelSubtitleText: TextView,
    @JvmField val recommendedLevelTitleText: TextView,
    @JvmField val starThree: LottieAnimationView,
    @JvmField val starsAnimation: LottieAnimationView,
    @JvmField val summaryContainer: LinearLayout,
    @JvmField val subtitleContainer: LinearLayout,
    @JvmField val subtitleText: TextView,
    @JvmField val trophy: LottieAnimationView,
    @JvmField val titleText: TextView,
) : ViewDataBinding(bindingComponent, root, 5) {
    /** Whether the primary button can be used: the lesson's evaluation came. */
    @JvmField protected var successful: Boolean? = null
    @JvmField protected var viewModel: LessonSummaryViewModel? = null

    /**
     * The Boolean is nullable, so the flag has three states: true, false and not yet known.
     */
    abstract fun setSuccessful(success: Boolean?)

    /**
     * Null is accepted, which leaves the binding with no view model to read.
     */
    abstract fun setViewModel(viewModel: LessonSummaryViewModel?)
}
