/*
 * Forwards each startup action from the shared view model, through MappedFlow, to the learn view
 * model's handler.
 */
package app.lambdas2

import app.flow.MappedFlow
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.onboarding.StartupAction
import kotlinx.coroutines.flow.collectLatest

internal class SubscribeStartupActionsCoroutine(
    private val fragment: LearnFragment
) {
    suspend operator fun invoke() {
        // When a newer action arrives, collectLatest cancels handling of the previous one at its
        // next suspension point.
        MappedFlow(fragment.sharedViewModel.startupActions, 2).collectLatest { action: StartupAction ->
            fragment.viewModel.handleStartupAction(action)
        }
    }
}
