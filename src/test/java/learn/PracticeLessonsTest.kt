/*
 * Runs PracticeLessonsViewModelImpl for one practice-lesson type of the user's current level. Its
 * content repository reads isPro from the user flow. The first test checks that the level header
 * comes first, which grammar lessons are listed, and how each click maps to an action. The second
 * test changes only the user flow and expects the list to reload for the new level with every
 * lesson unlocked.
 */
package learn

import analytics.LogAnalytics
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.LevelNameDetails
import com.belriria.student.model.user.User
import content.ContentRepositoryImpl
import crash.LogCrashReporter
import datetime.SystemDateTimeProvider
import eventbus.AppEventBus
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import practice.lessons.PracticeLessonsAction
import practice.lessons.PracticeLessonsViewModelImpl

/** B12: the practice lesson lists of the user's level over the sample course. */
@RunWith(RobolectricTestRunner::class)
class PracticeLessonsTest {
    private val backend = Backend()
    /**
     * The same details serve both the user's level and the expected header and ShowLevelDetails
     * action.
     */
    private val level1 = LevelNameDetails(1, "A1", "Beginner", null)
    private val user = MutableStateFlow<User?>(User(id = 1, currentLevel = 1, currentLevelNameDetails = level1))

    /**
     * Every instance has its screen type set and onStart called before a test sees it.
     */
    private fun viewModel(type: PracticeLessonsType) = PracticeLessonsViewModelImpl(
        LogCrashReporter(), signedIn(user), SystemDateTimeProvider(),
        ContentRepositoryImpl(backend.api()) { user.value!!.isPro }, AppEventBus(), LogAnalytics(),
    ).apply { setScreenType(type); onStart() }

    /**
     * Keeps only lesson rows and drops the level header.
     */
    private fun PracticeLessonsViewModelImpl.lessons() =
        levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>()

    @After
    fun stop() = backend.close()

    @Test
    fun listsTheLevelsLessonsOfTheTypeAndGatesLockedOnes() {
        val viewModel = viewModel(PracticeLessonsType.GRAMMAR)
        val actions = collected(viewModel.actions)
        awaitMain { viewModel.lessons().isNotEmpty() }
        assertEquals(LearnUiState.LevelHeader(level1, true), viewModel.levelContentItems.value.first())
        // These are the level-1 grammar lessons.
        assertEquals(listOf(2L, 4L, 5L, 7L, 9L, 12L, 14L, 17L, 19L), viewModel.lessons().map { it.id })

        viewModel.onItemClicked(viewModel.lessons().first { it.isLocked })
        viewModel.onItemClicked(viewModel.lessons().first())
        viewModel.onItemClicked(viewModel.levelContentItems.value.first())
        viewModel.onSearchIconClicked()
        // The four clicks give four actions, in order: a locked lesson leads to ShowSales, lesson
        // 2 opens as a grammar lesson, the header shows the level details, and the search icon
        // reports the current screen type.
        awaitMain { actions.size == 4 }
        assertEquals(PracticeLessonsAction.ShowSales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)), actions[0])
        val open = (actions[1] as PracticeLessonsAction.OpenLesson).lessonArguments
        assertEquals(2L to LessonType.GRAMMAR, open.lessonId to open.lessonType)
        assertEquals(PracticeLessonsAction.ShowLevelDetails(level1), actions[2])
        assertEquals(PracticeLessonsAction.ScreenTypeChanged(PracticeLessonsType.GRAMMAR), actions[3])
    }

    @Test
    fun aNewLevelReloadsTheListAndProUnlocksIt() {
        val viewModel = viewModel(PracticeLessonsType.CONVERSATION)
        awaitMain { viewModel.lessons().isNotEmpty() }
        // These are the level-1 conversation lessons.
        assertEquals(listOf(3L, 8L, 13L, 18L), viewModel.lessons().map { it.id })

        // Only the user flow changes here. The view model reloads for level 3 on its own, and
        // since isPro is now true, none of those lessons are locked.
        user.value = user.value!!.copy(isPro = true, currentLevel = 3, currentLevelNameDetails = LevelNameDetails(3, "B1", "Intermediate", null))
        awaitMain { viewModel.lessons().firstOrNull()?.id == 43L }
        assertEquals(listOf(43L, 48L, 53L, 58L), viewModel.lessons().map { it.id })
        assertFalse(viewModel.lessons().any { it.isLocked })
        assertEquals(LessonCategory.AI_CHAT_BOT, viewModel.lessons()[2].category)
    }
}

