/*
 * Loads pages one by one from a PagingSource, steered by two state flows: the pager state and a
 * flag saying the end of the list was reached. A launched collector combines the two flows. It
 * asks for a page on the first load, or when the flag is set while idle. Each result moves
 * nextPage forward or marks the last page.
 */
package paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class PagerImpl<T : Any>(
    private val pagingSource: PagingSource<T>,
) : Pager<T> {

    /**
     * The page index passed to the source on the next load. It becomes -1 once no page remains.
     */
    private var nextPage: Int = 0

    private val _pagingState = MutableStateFlow(PagerState.FIRST_PAGE_NOT_LOADED_YET)
    private val pagingState = _pagingState.asStateFlow()

    private val _isLastItemReached = MutableStateFlow(false)
    private val isLastItemReached = _isLastItemReached.asStateFlow()

    private fun computeNextPage(totalCount: Int, pageNumber: Int, pageSize:Int): Int {
        // Example: totalCount 25, pageSize 10 and pageNumber 2 give 5 > 0, so another page
        // follows. pageNumber 3 gives -5, so the result is -1.
        val nextPage = totalCount - (pageNumber * pageSize) > 0

        return if (nextPage) {
            // The next index is counted from the stored nextPage, not from pageNumber.
            this.nextPage + 1
        } else {
            -1
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun load(queryParams: Map<String, Any>?): Flow<T> {
        return pagingSource
            .load(PagingParams(requiredPage = nextPage, queryParams))
            .onStart {
                // These lines run only when the handler collects the returned flow. Clearing the
                // flag means that, once the page arrives and the state returns to IDLE, no new
                // load starts until markLastItemReached is called again.
                _pagingState.value = PagerState.LOADING
                _isLastItemReached.value = false
            }
            .onEach { pagingResult ->

                nextPage = computeNextPage(
                    totalCount = pagingResult.totalCount,
                    pageNumber = pagingResult.page + 1,
                    pageSize = pagingResult.pageSize
                )

                // LAST_PAGE_REACHED never meets the collector's trigger condition, so loading
                // stops until reset.
                _pagingState.value = if (nextPage == -1) {
                    PagerState.LAST_PAGE_REACHED
                } else {
                    PagerState.IDLE
                }
            }
            .map { pagingResult -> pagingResult.items as T }
    }

    // items related
    fun getIsLastItemReached() = isLastItemReached

    // paging related
    override fun getPagingState() = pagingState

    override fun collectPagingItems(
        coroutineScope: CoroutineScope,
        queryParams: Map<String, Any>?,
        loadingResultHandler: (Flow<T>) -> Unit
    ) {
        coroutineScope.launch {
            getIsLastItemReached()
                .combine(getPagingState()) { isLastItemReached, pagingState ->
                    if ((isLastItemReached && pagingState == PagerState.IDLE) ||
                        pagingState == PagerState.FIRST_PAGE_NOT_LOADED_YET) {

                        // The handler must collect this flow. If it does not, the state never
                        // leaves its current value and no further load is started.
                        loadingResultHandler(load(queryParams))
                    }
                }
                .collect()
        }
    }

    override fun markLastItemReached() {
        // Signals that arrive during a load are dropped, so a single event cannot queue a second
        // page.
        if (_pagingState.value != PagerState.LOADING) {
            _isLastItemReached.value = true
        }
    }

    override fun reset() {
        // nextPage is cleared before the state changes, because FIRST_PAGE_NOT_LOADED_YET can let
        // a running collector start a new load at once.
        nextPage = 0
        _isLastItemReached.value = false
        _pagingState.value = PagerState.FIRST_PAGE_NOT_LOADED_YET
    }
}
