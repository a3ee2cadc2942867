/*
 * Fetches expression statistics from the repository under the view model's error handling, sending
 * Loading before the fetch and Loaded after it, then stores the result in the view model's state
 * flows.
 */
package practice.expressions

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ExpressionStatisticsLoader(private val viewModel: PracticeExpressionsViewModel) {

    suspend fun load() {
        // The lambda given to handleErrors relaunches load in viewModelScope, which starts a fresh
        // fetch that sends its own Loading action.
        viewModel.handleErrors(
            flow { emit(viewModel.expressionRepository.getExpressionStatistics()) }
                .onStart { viewModel.actions.trySend(PracticeExpressionsViewState.Loading) }
        ) { viewModel.viewModelScope.launch { load() } }
            .collectLatest { statistics ->
                viewModel.actions.trySend(PracticeExpressionsViewState.Loaded)
                viewModel.hideOverlays()
                viewModel._expressionStatistics.value = statistics
                // This is set to false only after statistics have been stored.
                viewModel._isFirstLoading.value = false
            }
    }

}
