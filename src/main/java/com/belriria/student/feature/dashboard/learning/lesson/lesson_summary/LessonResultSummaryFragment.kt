package com.belriria.student.feature.dashboard.learning.lesson.lesson_summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dashboard.lessonsummary.LessonResultSummaryAction
import app.dashboard.lessonsummary.PlayerState
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import dialogs.LessonResultSummaryDialogArgs
import extensions.observe
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import lessonresult.streak.LessonResultStreakFragment

/**
 * The finished lesson's result summary: the backend's evaluation (right answers, stars); its primary
 * button ends the lesson, through the streak it earned if any.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_result_summary, container, false).apply {
            requireViewById<View>(R.id.summary_primary_button).setOnClickListener { viewModel.onPrimaryButtonClicked() }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val result = view.requireViewById<TextView>(R.id.summary_result)
        observe {
            viewModel.resultSummary.collect { summary ->
                result.text = getString(R.string.summary_result, summary.correctAnswers, summary.totalAnswers, summary.actualReachedStars ?: 0)
            }
        }
        observe {
            viewModel.actionEvents.collect { action ->
                when (action) {
                    // A lesson that earned a streak shows it before the player closes.
                    is LessonResultSummaryAction.Finish -> action.streak?.let {
                        findNavController().navigate(R.id.lessonResultStreakFragment, bundleOf(LessonResultStreakFragment.ARG_STREAK to it))
                    } ?: requireActivity().finish()
                    LessonResultSummaryAction.Continue,
                    is LessonResultSummaryAction.RecommendedLevel -> requireActivity().finish()
                    else -> Unit
                }
            }
        }
    }
}
