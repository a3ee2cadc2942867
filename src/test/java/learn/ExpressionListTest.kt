/*
 * Runs the expression-list view model against the backend for a trial user whose finished lessons
 * put expressions into learning. The active list pages in more items when its bottom is reached,
 * and starring an item carries over to a newly built favourites list. Starting practice opens the
 * lesson while there is free time, and after the day's learning time is posted it shows the sales
 * page instead. Each list comes from the viewModel factory, which builds its repository and
 * learning timer over the same token.
 */
package learn

import analytics.LogAnalytics
import app.expression.ExpressionRepositoryImpl
import app.practice.expression_item.ExpressionItem
import app.practice.expression_list.ExpressionListActions
import app.practice.expression_list.ExpressionListViewModelImpl
import app.stream.LearningTimer
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.User
import crash.LogCrashReporter
import datetime.SystemDateTimeProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paging.PagerState
import vibration.VibrationPattern
import vibration.Vibrator

/** B27: the expression lists over the sample course's expressions, of the lessons a signed-in user finished. */
@RunWith(RobolectricTestRunner::class)
class ExpressionListTest {
    private val backend = Backend()
    /**
     * All API calls in the test use this trial token.
     */
    private val token = backend.signIn()
    /**
     * The isPro lambdas read user.value with !!, so this flow must stay non-null.
     */
    private val user = MutableStateFlow<User?>(User(id = 1))
    private val clock = SystemDateTimeProvider()
    private val vibrations = mutableListOf<VibrationPattern>()

    /**
     * Each call builds a new view model over the same backend and sets which list it shows.
     */
    private fun viewModel(type: ExpressionListType) = ExpressionListViewModelImpl(
        LogCrashReporter(), signedIn(user), clock,
        ExpressionRepositoryImpl(backend.api(token), clock) { user.value!!.isPro },
        LearningTimer(backend.api(token), clock, { user.value!!.isPro }), LogAnalytics(),
        object : Vibrator { override fun vibrate(pattern: VibrationPattern) { vibrations += pattern } },
    ).apply { setScreenType(type) }

    /**
     * Only FilterChoice items carry an expression, so all other items are left out.
     */
    private fun ExpressionListViewModelImpl.expressions() =
        expressionsFlow.value.filterIsInstance<ExpressionItem.FilterChoice>().map { it.expression }

    @After
    fun stop() = backend.close()

    @Test
    fun pagesOnAtTheBottomAndAStarredExpressionStaysStarred() {
        // Six lessons' twelve expressions are being learnt.
        backend.server.finishLessons(token, 61, 1, 6, 11, 16, 21)
        val active = viewModel(ExpressionListType.Active)
        // The first page holds 10; reaching the bottom loads the other 2, which makes 12, and
        // paging then reports LAST_PAGE_REACHED.
        awaitMain { active.expressions().size == 10 && active.pagingState.value == PagerState.IDLE }
        active.onListBottomReached()
        awaitMain { active.pagingState.value == PagerState.LAST_PAGE_REACHED }
        assertEquals(12, active.expressions().size)

        val item = active.expressionsFlow.value.filterIsInstance<ExpressionItem.FilterChoice>()[3]
        active.onItemFavouriteButtonClicked(item)
        // The vibration marks that the star click was handled.
        awaitMain { vibrations.isNotEmpty() }
        assertTrue(active.expressions()[3].isFavourite)

        // A newly built favourites list shows only the starred item, so the star was kept on the
        // backend.
        val favourites = viewModel(ExpressionListType.Favourite)
        awaitMain { favourites.expressions().isNotEmpty() }
        assertEquals(listOf(item.expression.id), favourites.expressions().map { it.id })
        assertTrue(favourites.isStartLessonButtonEnabled.value)
    }

    @Test
    fun thePracticeOpensWhileTheFreeTimeLastsAndSalesAfter() {
        // One lesson gives the two expressions awaited below.
        backend.server.finishLessons(token, 1)
        val active = viewModel(ExpressionListType.Active)
        val actions = collected(active.actions)
        awaitMain { active.expressions().size == 2 }
        active.onStartLessonButtonClicked()
        awaitMain { actions.any { it is ExpressionListActions.OpenLesson } }
        val open = actions.filterIsInstance<ExpressionListActions.OpenLesson>().single().lessonArguments
        assertEquals(LessonType.EXPRESSION_EXERCISE to ExpressionListType.Active, open.lessonType to open.expressionListType)

        // After 600 seconds are posted for today, a newly built list must answer the start button
        // with the sales page for LOCKED_CONTENT.
        runBlocking { backend.api(token).post<Any>("learning-time", mapOf("day" to clock.today(), "spentSeconds" to 600)) }
        val later = viewModel(ExpressionListType.Active)
        val laterActions = collected(later.actions)
        awaitMain { later.expressions().isNotEmpty() }
        later.onStartLessonButtonClicked()
        awaitMain { laterActions.any { it is ExpressionListActions.ShowSalesPage } }
        assertEquals(ExpressionListActions.ShowSalesPage(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)), laterActions.last())
    }
}
