/*
 * One page of lesson search results, with its page number, total count and a page size that
 * defaults to 20.
 */
package search.lessons.paging

import lesson.LessonItem

import paging.PagingResult

data class SearchLessonsPagingData(
    override val items: List<LessonItem>,
    override val totalCount: Int,
    override val pageSize: Int = 20,
    override val page: Int,
) : PagingResult<LessonItem>
