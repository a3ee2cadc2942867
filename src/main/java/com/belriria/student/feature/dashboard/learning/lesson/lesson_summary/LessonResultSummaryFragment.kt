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
import app.lambdas2.Function0Lambda
import app.summary.SummaryItem
import androidx.navigation.fragment.findNavController
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import dialogs.LessonResultSummaryDialogArgs
import extensions.observe

/**
 * The finished lesson's result summary: the backend's evaluation (right answers, stars); its primary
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_result_summary, container, false).apply {
            requireViewById<View>(R.id.summary_primary_button).setOnClickListener {
                Function0Lambda(3, this@LessonResultSummaryFragment, SummaryItem.PRIMARY_BUTTON)()
            }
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
                    is LessonResultSummaryAction.Finish -> findNavController().navigate(
                        R.id.userProgressSummaryFragment, UserProgressSummaryFragment.arguments(action.summary, action.streak),
                    )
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

        /** A summary item was tapped: the primary button goes on as the view model says. */
        fun onSummaryItem(fragment: LessonResultSummaryFragment, item: SummaryItem) = when (item) {
            SummaryItem.PRIMARY_BUTTON -> fragment.viewModel.onPrimaryButtonClicked()
        }
    }
}
