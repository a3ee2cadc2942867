/*
 * Supplies paging results as a flow for a given page request.
 */
package paging

import kotlinx.coroutines.flow.Flow

interface PagingSource<T> {
    suspend fun load(params: PagingParams): Flow<PagingResult<*>>
}
