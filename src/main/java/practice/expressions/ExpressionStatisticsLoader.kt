package practice.expressions

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ExpressionStatisticsLoader(private val viewModel: PracticeExpressionsViewModelImpl) {

    suspend fun load() {
        // The error handler's retry relaunches the whole load in viewModelScope, so onStart sends
        // Loading again before the repeat fetch.
        viewModel.handleErrors(
            viewModel.statisticsRepository.getStatistics()
                .onStart { viewModel.actions.trySend(PracticeExpressionsViewState.Loading) }
        ) { viewModel.viewModelScope.launch { load() } }
            .collectLatest { statistics ->
                viewModel.actions.trySend(PracticeExpressionsViewState.Loaded)
                viewModel.startPracticeComponentsTooltipFlowIfNeeded()
                viewModel.statisticsState.value = statistics
                viewModel.isLoading.value = false
            }
    }

}
