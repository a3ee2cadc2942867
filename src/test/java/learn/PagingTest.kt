/*
 * Checks PagerImpl paging through SearchLessonsPagingSource over the practice-lesson search for a
 * free user. Each page is emitted as a flow, and its items are collected into pages.
 * markLastItemReached asks for the next page, and reset starts again from the first page. The
 * pager state (IDLE, LAST_PAGE_REACHED) tells the test when a load has finished. A second test
 * compares locking in a search for free and pro users.
 */
package learn

import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import content.ContentRepositoryImpl
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lesson.LessonItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paging.PagerImpl
import paging.PagerState
import search.lessons.paging.SearchLessonsPagingSource

@RunWith(RobolectricTestRunner::class)
/** A22 and A24: the pager over the practice-lesson search of the sample course. */
class PagingTest {
    /**
     * Searches grammar practice lessons whose text contains "e".
     */
    private val query = mapOf<String, Any>("searchText" to "e", "practiceLessonType" to PracticeLessonsType.GRAMMAR)

    @Test
    fun pagesLoadOnDemandUntilTheLastAndAgainAfterReset() = Backend().use { backend ->
        runBlocking {
            val pager = PagerImpl(SearchLessonsPagingSource(ContentRepositoryImpl(backend.api()) { false }))
            val pages = mutableListOf<List<LessonItem>>()
            // collectPagingItems gets this coroutine's scope. Each page flow is collected in its
            // own child coroutine, which appends that page to pages.
            val job = launch {
                pager.collectPagingItems(this, query) { page -> launch { page.collect { pages += it } } }
            }
            withTimeout(30_000) { pager.getPagingState().first { it == PagerState.IDLE } }
            // 21 grammar lessons hold an "e": 20 on the first page, a heading before each of its 3 levels
            assertEquals(23, pages.single().size)
            // There is one level heading for each of levels 1 to 3 on the first page.
            assertEquals(listOf(1, 2, 3), pages.single().filterIsInstance<LessonItem.LessonLevel>().map { it.level })

            pager.markLastItemReached()
            // The second page is also the last, and it holds a single lesson, id 59.
            withTimeout(30_000) { pager.getPagingState().first { it == PagerState.LAST_PAGE_REACHED } }
            // the second page goes on with level 3: no heading again
            assertEquals(listOf(59L), pages[1].map { it.id })

            pager.markLastItemReached()
            // Once the last page is reached, another markLastItemReached loads nothing, so there
            // are still 2 pages.
            assertEquals(2, pages.size)

            pager.reset()
            withTimeout(30_000) { pager.getPagingState().first { it == PagerState.IDLE } }
            // After reset, the first page loads again as a third entry equal to the first.
            assertEquals(3, pages.size)
            assertEquals(pages[0], pages[2])
            // The page collectors never finish on their own, so the job is cancelled to let
            // runBlocking return.
            job.cancelAndJoin()
        }
    }

    @Test
    fun lessonsThatArentFreeAreLockedForFreeUsersOnly() = Backend().use { backend ->
        runBlocking {
            val free = ContentRepositoryImpl(backend.api()) { false }
                .searchPracticeLessons("present", PracticeLessonsType.GRAMMAR, 0, -1).first()
            val pro = ContentRepositoryImpl(backend.api()) { true }
                .searchPracticeLessons("present", PracticeLessonsType.GRAMMAR, 0, -1).first()
            val freeLessons = free.items.filterIsInstance<LessonItem.Lesson>()
            // A search for "present" finds five grammar lessons. For the free user, the first
            // three are locked and the last two are not.
            assertEquals(listOf(17L, 37L, 39L, 42L, 44L), freeLessons.map { it.id })
            assertEquals(listOf(true, true, true, false, false), freeLessons.map { it.isLocked })
            assertTrue(pro.items.filterIsInstance<LessonItem.Lesson>().none { it.isLocked })
            // totalCount counts the five lessons.
            assertEquals(5, free.totalCount)
        }
    }
}
