/*
 * Shows the progress after a lesson from a result summary and optional streak passed as
 * serializable arguments. onCreate feeds the view model once on a fresh start, filling in the user
 * when the summary carries none. onCreateView wires the two buttons. onViewCreated joins the skill
 * and expression names into one text block and handles the summary events by updating the header,
 * opening the streak screen, opening the shop or finishing the activity.
 */
package com.belriria.student.feature.dashboard.learning.lesson.user_progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.lambdas.SummaryEvent
import app.lambdas.SummaryViewModel
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummary
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import extensions.observe
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import lessonresult.streak.LessonResultStreakFragment
import shop.openShop
import user.repository.UserRepository
import kotlin.math.roundToInt

/**
 * The user's progress after a finished lesson (the result summary's Finish leads here): the level and how far
 * through it, the skills trained and the expressions learned, the streak; its button goes on to the streak and
 * the offer, or ends the lesson.
 */
class UserProgressSummaryFragment : BaseFragment() {
    override lateinit var viewModel: SummaryViewModel
    lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation setArguments is not called again, so the view model's existing state is
        // kept.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            val summary = requireArguments().getSerializable(RESULT_SUMMARY) as LessonResultSummary
            @Suppress("DEPRECATION")
            val streak = requireArguments().getSerializable(STREAK) as EarnedStreak?
            // The evaluation's user (the backend's, with its level's progress), else the signed-in user.
            lifecycleScope.launch { viewModel.setArguments(summary.copy(user = summary.user ?: userRepository.getCurrentUser()), streak) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user_progress_summary, container, false).apply {
            requireViewById<View>(R.id.user_progress_primary_button).setOnClickListener { viewModel.onPrimaryButtonClicked() }
            requireViewById<View>(R.id.user_progress_dismiss).setOnClickListener { viewModel.onDismissClicked() }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.requireViewById<TextView>(R.id.user_progress_header)
        val stats = view.requireViewById<TextView>(R.id.user_progress_stats)
        observe {
            // Emits once both flows have a value and again when either changes; skills come first,
            // then expressions, one per line, e.g. [Reading] and [hello] give "Reading\nhello".
            combine(viewModel.skillItems, viewModel.learnedExpressions) { skills, expressions ->
                (skills.map { it.name } + expressions.map { it.expression }).joinToString("\n")
            }.collect { stats.text = it }
        }
        observe {
            viewModel.actions.collect { event ->
                when (event) {
                    is SummaryEvent.LevelProgress -> header.text = getString(
                        R.string.user_progress_level, viewModel.resultSummary.value.user?.level?.level ?: 0,
                        (event.levelUpRatio * 100).roundToInt(),
                    )
                    // With no streak the header stays as it was; a streak of exactly 1 uses the
                    // singular string.
                    SummaryEvent.Streak -> viewModel.streak.value?.let {
                        header.text = getString(if (it.currentStreak == 1) R.string.reveal_repetitions_one else R.string.user_progress_streak, it.currentStreak)
                    }
                    is SummaryEvent.Sales -> {
                        // The shop is opened before the activity finishes, so the lesson player
                        // closes behind it.
                        requireActivity().openShop(ShopActivityStartDestination.Sales(event.salesMode))
                        requireActivity().finish()
                    }
                    // The streak screen comes next; it goes on to the offer, if any.
                    is SummaryEvent.StreakWithSales -> findNavController().navigate(
                        R.id.lessonResultStreakFragment,
                        bundleOf(LessonResultStreakFragment.ARG_STREAK to event.streak, LessonResultStreakFragment.ARG_SALES_MODE to event.salesMode),
                    )
                    // Dismiss ends the whole lesson activity, not just this screen.
                    SummaryEvent.Dismiss -> requireActivity().finish()
                    // These events need no change on this screen.
                    SummaryEvent.InAppReview, SummaryEvent.Hide, SummaryEvent.Complete -> Unit
                }
            }
        }
    }

    companion object {
        private const val RESULT_SUMMARY = "resultSummary"
        private const val STREAK = "streak"

        /** The arguments of the destination: the evaluated lesson's summary and the streak it earned. */
        fun arguments(summary: LessonResultSummary, streak: EarnedStreak?): Bundle = bundleOf(RESULT_SUMMARY to summary, STREAK to streak)
    }
}
