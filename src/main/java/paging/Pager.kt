/*
 * Contract for a pager that loads pages on demand, exposes its loading state, accepts an
 * end-of-list signal and can restart from the beginning.
 */
package paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface Pager<T> {
    fun getPagingState(): StateFlow<PagerState>
    fun collectPagingItems(coroutineScope: CoroutineScope, queryParams: Map<String, Any>? = mapOf(), loadingResultHandler: (Flow<T>) -> Unit)
    fun markLastItemReached()
    fun reset()
}
