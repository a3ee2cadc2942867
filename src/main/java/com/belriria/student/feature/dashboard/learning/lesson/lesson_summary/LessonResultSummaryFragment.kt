package com.belriria.student.feature.dashboard.learning.lesson.lesson_summary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import app.stream.TimerVisibility
import app.databinding.LessonSummaryBinding
import app.dashboard.lessonsummary.LessonResultSummaryAction
import app.dashboard.lessonsummary.PlayerState
import app.lambdas2.Function0Lambda
import app.summary.SummaryItem
import androidx.navigation.fragment.findNavController
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment
import com.belriria.student.R
import com.belriria.student.feature.analytics.leave_review.ReviewType
import com.belriria.student.architecture.base.BaseFragment
import dialogs.LessonResultSummaryDialogArgs
import extensions.observe

/**
 * The finished lesson's result summary (LessonSummaryBindingImpl): the backend's evaluation (right answers, stars), and a
 * review of the lesson when it asks for one; its primary
 * button goes on to the user's progress (Finish; the streak it earned comes after it) or ends the lesson, a
 * placement test's with the recommended level as the player's result.
 */
class LessonResultSummaryFragment : BaseFragment() {
    override lateinit var viewModel: PlayerState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val args = LessonResultSummaryDialogArgs.fromBundle(requireArguments())
            viewModel.setup(args.lessonId, args.args, args.streak)
        }
    }

    /** The summary's views, bound to the view model by LessonSummaryBindingImpl. */
    var binding: LessonSummaryBinding? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DataBindingUtil.inflate<LessonSummaryBinding>(inflater, R.layout.fragment_lesson_result_summary, container, false).also {
            binding = it
            it.lifecycleOwner = viewLifecycleOwner
            it.setViewModel(viewModel)
            // The binding's first pass sets its listeners; the primary button then goes through the summary item's lambda.
            it.executePendingBindings()
            it.actionButton.setOnClickListener {
                Function0Lambda(3, this@LessonResultSummaryFragment, SummaryItem.PRIMARY_BUTTON)()
            }
        }.root

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            viewModel.leaveReviewButtonVisibility.collect { binding?.leaveReview?.root?.isVisible = it == TimerVisibility.SHOW }
        }
        // The primary button can be used once the evaluation came (the summary's defaults stand for none yet).
        observe {
            viewModel.resultSummary.collect { binding?.setSuccessful(it != LessonResultSummary()) }
        }
        observe {
            viewModel.actionEvents.collect { action ->
                when (action) {
                    is LessonResultSummaryAction.Finish -> findNavController().navigate(
                        R.id.userProgressSummaryFragment, UserProgressSummaryFragment.arguments(action.summary, action.streak),
                    )
                    LessonResultSummaryAction.Continue -> requireActivity().finish()
                    // The placement test's level goes back to the screen that opened the test (the study plan).
                    is LessonResultSummaryAction.RecommendedLevel -> requireActivity().run {
                        setResult(Activity.RESULT_OK, Intent().putExtra(RECOMMENDED_LEVEL, action.level))
                        finish()
                    }
                    is LessonResultSummaryAction.LessonReview -> findNavController().navigate(
                        R.id.leaveReviewFragment, bundleOf("reviewType" to ReviewType.Lesson(action.lessonId)),
                    )
                    else -> Unit
                }
            }
        }
    }

    companion object {
        /** The player's result: the level a placement test recommends. */
        const val RECOMMENDED_LEVEL = "recommendedLevel"

        /** A summary item was tapped: the primary button goes on as the view model says. */
        fun onSummaryItem(fragment: LessonResultSummaryFragment, item: SummaryItem) = when (item) {
            SummaryItem.PRIMARY_BUTTON -> fragment.viewModel.onPrimaryButtonClicked()
        }
    }
}
