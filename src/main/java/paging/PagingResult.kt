/*
 * One loaded page: its items, index and page size, plus the total item count used to decide
 * whether more pages follow.
 */
package paging

interface PagingResult<T> {
    val page: Int
    val items: List<T>
    val totalCount: Int
    val pageSize: Int
}
