/*
 * Drives the practice lesson search view model, built from the real pager, paging source and
 * content repository over the Backend's API. A non-pro user sits in a MutableStateFlow that a test
 * can change. The isPro lambdas read that flow's current value each time they run, so a later
 * change to user is seen by both the content repository and the learning timer. Tests set
 * searchText, then read listItems, the collected actions and the tracked analytics events.
 */
package learn

import analytics.AnalyticsEvent
import analytics.LogAnalytics
import app.search.lessons.SearchLessonsAction
import app.search.lessons.SearchLessonsViewModelImpl
import app.stream.LearningTimer
import app.stream.TimerVisibility
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.User
import content.ContentRepositoryImpl
import crash.LogCrashReporter
import datetime.SystemDateTimeProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paging.PagerImpl
import search.lessons.paging.SearchLessonsPagingSource

/** B30: the practice-lesson search over the pager, the paging source and the sample course. */
@RunWith(RobolectricTestRunner::class)
class SearchLessonsTest {
    private val backend = Backend()
    /**
     * The user starts as non-pro, so locked lessons lead to the sales screen and the timer shows
     * until a test turns the user pro.
     */
    private val user = MutableStateFlow<User?>(User(id = 1, isPro = false))
    private val analytics = LogAnalytics()

    private fun viewModel(): SearchLessonsViewModelImpl {
        val api = backend.api()
        // The !! throws if a test ever sets user to null.
        val content = ContentRepositoryImpl(api) { user.value!!.isPro }
        return SearchLessonsViewModelImpl(
            LogCrashReporter(), signedIn(user), analytics,
            LearningTimer(api, SystemDateTimeProvider(), { user.value!!.isPro }),
            PagerImpl(SearchLessonsPagingSource(content)),
        ).apply { setScreenType(PracticeLessonsType.GRAMMAR) }
    }

    @After
    fun stop() = backend.close()

    @Test
    fun findsLessonsFromThreeCharactersAndOpensOnlyUnlockedOnes() {
        val viewModel = viewModel()
        val actions = collected(viewModel.actions)
        // Two characters are too few to search, so the list must hold only the hint empty state.
        viewModel.searchText.value = "pr"
        awaitMain { viewModel.listItems.value == listOf(LearnUiState.EmptyState(EmptyContentType.Hint)) }

        // A query of at least three characters searches. The results come back grouped under level
        // titles 1, 2 and 3, with five lessons in id order.
        viewModel.searchText.value = "present "
        awaitMain { viewModel.listItems.value.any { it is LearnUiState.LessonItem } }
        val items = viewModel.listItems.value
        assertEquals(listOf(1, 2, 3), items.filterIsInstance<LearnUiState.LevelTitle>().map { it.level })
        val lessons = items.filterIsInstance<LearnUiState.LessonItem>()
        assertEquals(listOf(17L, 37L, 39L, 42L, 44L), lessons.map { it.id })

        // The locked lesson is clicked first, so actions[0] is the locked-content sales offer and
        // actions[1] opens the first unlocked lesson, id 42. Only the open is tracked, as
        // lesson_started then lesson_opened.
        viewModel.onItemClicked(lessons.first { it.isLocked })
        viewModel.onItemClicked(lessons.first { !it.isLocked })
        awaitMain { actions.size == 2 }
        assertEquals(SearchLessonsAction.ShowSales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)), actions[0])
        val open = actions[1] as SearchLessonsAction.OpenLesson
        assertEquals(42L, open.lessonArguments.lessonId)
        assertEquals(LessonType.GRAMMAR, open.lessonArguments.lessonType)
        assertEquals(listOf("lesson_started", "lesson_opened"), analytics.tracked.map(AnalyticsEvent::name))
    }

    @Test
    fun nothingFoundShowsTheEmptyStateOfTheListAndTheTimerHidesForPro() {
        val viewModel = viewModel()
        val visibility = collected(viewModel.timerVisibility)
        viewModel.searchText.value = "xyzzy"
        // The unmatched query gives the grammar empty state, and the check at the end asserts no
        // analytics event was tracked.
        awaitMain { viewModel.listItems.value == listOf(LearnUiState.EmptyState(EmptyContentType.Grammar)) }
        awaitMain { visibility.lastOrNull() == TimerVisibility.SHOW }
        // copy swaps only isPro, and the timer's visibility must then move from SHOW to HIDE.
        user.value = user.value!!.copy(isPro = true)
        awaitMain { visibility.last() == TimerVisibility.HIDE }
        assertTrue(analytics.tracked.isEmpty())
    }
}
