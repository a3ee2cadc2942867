package com.belriria.student.feature.dashboard.learning.lesson.lesson_summary

import android.app.Activity
import android.content.Intent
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
 * button ends the lesson (through the streak it earned, if any), a placement test's with the recommended level as
 * the player's result.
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
                    LessonResultSummaryAction.Continue -> requireActivity().finish()
                    // The placement test's level goes back to the screen that opened the test (the study plan).
                    is LessonResultSummaryAction.RecommendedLevel -> requireActivity().run {
                        setResult(Activity.RESULT_OK, Intent().putExtra(RECOMMENDED_LEVEL, action.level))
                        finish()
                    }
                    else -> Unit
                }
            }
        }
    }

    companion object {
        /** The player's result: the level a placement test recommends. */
        const val RECOMMENDED_LEVEL = "recommendedLevel"
    }
}
