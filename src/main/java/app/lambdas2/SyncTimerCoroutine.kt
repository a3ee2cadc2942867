package app.lambdas2

import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import handlers.SyncTimerHandler
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Collects the learning timer's completion flow through the view model's error handling.
 */
class SyncTimerCoroutine(
    private val viewModel: LearnViewModelImpl,
) {
    suspend fun run() {
        // The terminal collect takes no action; the flow is run only for its transform's side
        // effects.
        viewModel.transformFlow(
            viewModel.learningTimer.watchCompletion(),
            SyncTimerHandler(viewModel, 2)
        )
            .collect()
    }

    /**
     * Relaunches the timer sync after an error.
     */
    class SyncTimerErrorHandler(private val viewModel: LearnViewModelImpl) {
        suspend operator fun invoke(cause: Throwable) {
            // Restarts in viewModelScope and returns at once. cause is never inspected, so every
            // error restarts the sync.
            viewModel.viewModelScope.launch {
                SyncTimerCoroutine(viewModel).run()
            }
        }
    }
}
