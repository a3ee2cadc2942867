/*
 * The loader reads the current screen type, page number and loaded items from the view model. It
 * then fetches one page from the repository, wrapped in the view model's error handling, and
 * writes the result back into the view model's shared flows. It has no state of its own: page,
 * paging state and reload flag live in the view model and change only here on success.
 */
package app.practice.expression_list

import flows.FlowTransform
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import paging.PagerState as PagingState

// Loads the next page of expressions for the current screen type.
class ExpressionsLoader(private val viewModel: ExpressionListViewModelImpl) {
    suspend fun load() {
        // Suspends until the wrapped screen type flow gives its first value; the loaded page
        // belongs to that type.
        val screenType = FlowTransform(viewModel.screenTypeFlow, 2).first()
        val page = viewModel.page.first()
        val expressions = viewModel.expressions.first()

        viewModel.processErrors(
            viewModel.expressionRepository.getExpressions(screenType, page)
                .onStart {
                    // The skeleton and reload flag are only shown for an empty list, so later
                    // pages are appended without them.
                    if (expressions.isEmpty()) {
                        viewModel.actionChannel.send(ExpressionListActions.LoadingNextPage)
                        viewModel.isReloading.value = true
                    }
                },
            // The retry loads the page again with a new loader (MultiActionLambda kind 0).
            { MultiActionLambda(viewModel, 0).invoke(this) }
        )
            .collectLatest {
                viewModel.actionChannel.send(ExpressionListActions.NextPageLoaded)
                // Pages are appended: a first page of 20 and a second of 20 leave 40 items.
                viewModel.expressions.value = viewModel.expressions.value + it.expressions
                viewModel.expressionCategory.value = it.expressionCategory
                viewModel.lessonAvailabilityStatus.value = it.lessonAvailabilityStatus

                if (it.hasNextPage) {
                    viewModel.pagingState.value = PagingState.IDLE
                    // The page is advanced from the value read at the start, so a load of page 3
                    // moves it to 4.
                    viewModel.page.value = page + 1
                } else {
                    // The page is not advanced, so no further page is asked for.
                    viewModel.pagingState.value = PagingState.LAST_PAGE_REACHED
                }
                viewModel.isReloading.value = false
            }
    }
}
