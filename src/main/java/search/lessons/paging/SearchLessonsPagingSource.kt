/*
 * Loads pages of practice-lesson search results from the content repository, taking the search
 * text and lesson type from the paging query parameters. The source keeps state between calls: it
 * stores the level of the last level item in each emitted page. Page 0 always sends the
 * not-initialized key. Later pages send the stored level, so the same source instance must load
 * the pages in order.
 */
package search.lessons.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

import content.ContentRepository

import lesson.LessonItem

import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType

import paging.PagingParams
import paging.PagingSource

class SearchLessonsPagingSource(
    private val contentRepository: ContentRepository,
) : PagingSource<List<LessonItem>> {

    companion object {
        private const val NOT_INITIALIZED = -1
    }

    /**
     * Starts at -1 and changes only when an emitted page contains a level item. A page without one
     * keeps the previous value.
     */
    private var lastLessonLevel = NOT_INITIALIZED

    override suspend fun load(params: PagingParams): Flow<SearchLessonsPagingData> {
        // Both query parameters must be present with these exact types. If the map is null or a
        // value has the wrong type, the call throws.
        val query = params.queryParams!!["searchText"] as String
        val lessonsType = params.queryParams["practiceLessonType"] as PracticeLessonsType
        return contentRepository.searchPracticeLessons(
            query = query,
            lessonType = lessonsType,
            page = params.requiredPage,
            levelKey = if (params.requiredPage == 0) NOT_INITIALIZED else lastLessonLevel
        ).onEach {
            // Remember the level of the last level item so the next page continues from it
            lastLessonLevel =
                it.items.asReversed()
                    .firstNotNullOfOrNull { item -> (item as? LessonItem.LessonLevel)?.level }
                    ?: lastLessonLevel

        }
    }
}
