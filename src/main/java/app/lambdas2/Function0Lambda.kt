/*
 * Runs one of four deferred actions chosen by an integer kind, casting the two captured values to
 * the types that kind expects. The casts are checked only when invoke runs, so a kind paired with
 * the wrong values fails there with ClassCastException rather than at construction. Action kinds
 * return Unit, while the keyed-action kind and the fallback kind return whatever their target call
 * returns.
 */
package app.lambdas2

import app.common.KeyedAction
import androidx.navigation.fragment.findNavController
import learn.LearnUiState
import navigation.NavigationHelper
import sales.SalesAction
import app.sales.ToSubscriptionOffer
import app.sales.ToTrialOffer
import app.summary.SummaryItem
import com.belriria.student.feature.billing.sales.SalesFragment
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryFragment
import com.belriria.student.model.billing.sales.SalesInfo

internal class Function0Lambda(
    private val kind: Int,
    private val p1: Any?,
    private val p2: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val instance = p1 as LearnFragment
            val state = p2 as LearnUiState
            // The captured state must be a lesson row (the one AnimatingLearnState), and any other
            // LearnUiState throws here.
            instance.viewModel.onLockIconAnimationFinished(state as LearnUiState.LessonItem)
            Unit
        }
        1 -> KeyedAction.execute(p1 as KeyedAction, p2 as String)
        2 -> {
            val instance = p1 as SalesFragment
            val state = p2 as SalesAction
            val userSales = instance.viewModel.salesInfo
            // A null sales info, or a userHasTrial of false or null, leads to the subscription
            // offer; only true picks the trial offer.
            if ((userSales.value as SalesInfo?)?.userHasTrial == true) {
                NavigationHelper.navigate(
                    instance.findNavController(),
                    ToTrialOffer((state as SalesAction.Purchase).position)
                )
            } else {
                NavigationHelper.navigate(
                    instance.findNavController(),
                    ToSubscriptionOffer(true, (state as SalesAction.Purchase).position)
                )
            }
            Unit
        }
        else -> LessonResultSummaryFragment.onSummaryItem(p1 as LessonResultSummaryFragment, p2 as SummaryItem)
    }
}
