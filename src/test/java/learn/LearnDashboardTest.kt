/*
 * Runs LearnViewModelImpl against real repositories that talk to a Backend through an ApiClient,
 * with the signed-in user kept in a MutableStateFlow. The content repository and the timer both
 * read that flow, and the content repository also writes to it. Each test builds the view model
 * through viewModel(), which starts collecting its actions straight away. It then drives the view
 * model with item, tab, timer and level calls, and uses awaitMain to wait until the collected
 * lists or state flows look as expected. The Backend is closed after every test.
 */
package learn

import analytics.LogAnalytics
import api.UserApi
import app.api.ProductApi
import app.stream.LearningTimer
import app.stream.TimerVisibility
import buildflavor.AppFlavor
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learn.Action
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.Course
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.User
import content.ContentRepositoryImpl
import crash.LogCrashReporter
import datetime.SystemDateTimeProvider
import engagement.UserEngagementControllerImpl
import eventbus.AppEventBus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import com.belriria.student.network.ApiClient
import com.google.gson.JsonObject
import learnscreen.ScrollPosition
import lesson.LessonRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.AndroidResourceProvider
import settings.AppSettingsRepositoryImpl
import subscription.SubscriptionRepositoryImpl
import usersettings.UserSettingsRepositoryImpl
import vibration.VibrationPattern
import vibration.Vibrator

/** A39–A41, B35: the Learn dashboard over the sample course. */
@RunWith(RobolectricTestRunner::class)
class LearnDashboardTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Backend, and
     * stop() closes it.
     */
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()
    private val clock = SystemDateTimeProvider()

    private fun viewModel(user: MutableStateFlow<User?>, api: ApiClient = backend.api()): Pair<LearnViewModelImpl, List<Action>> {
        val preferences = app.getSharedPreferences("learn", 0)
        val viewModel = LearnViewModelImpl(
            LogCrashReporter(), signedIn(user), UserSettingsRepositoryImpl(preferences, UserApi(api)),
            ContentRepositoryImpl(api, { level -> user.value = user.value!!.copy(currentLevel = level) }) { user.value!!.isPro }, LessonRepositoryImpl(api), SubscriptionRepositoryImpl(ProductApi(api)),
            AppFlavor.GOOGLE_PLAY, clock, LearningTimer(api, clock, { user.value!!.isPro }), AppEventBus(), LogAnalytics(),
            UserEngagementControllerImpl(preferences, clock), AndroidResourceProvider(app), AppSettingsRepositoryImpl(preferences),
            object : Vibrator { override fun vibrate(pattern: VibrationPattern) {} },
        )
        // Actions are collected before any test call, so actions emitted during setup are kept
        // too.
        return viewModel to collected(viewModel.actions)
    }

    /**
     * Keeps only lesson rows and drops every other kind of item, such as the timer row.
     */
    private fun LearnViewModelImpl.lessons() = levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>()

    @After
    fun stop() = backend.close()

    @Test
    fun showsTheLevelOpensFreeLessonsAndSendsLockedOnesToSales() {
        val (viewModel, actions) = viewModel(MutableStateFlow(User(id = 1, currentLevel = 1)))
        val tabs = collected(viewModel.sectionIndicators)
        // The tabs list holds one entry per emission, so the latest section indicators are the
        // last entry. The wait is for 20 lessons and 4 sections.
        awaitMain { viewModel.lessons().size == 20 && tabs.lastOrNull()?.size == 4 }
        assertEquals(listOf("Greetings", "Family", "Food", "Daily life"), tabs.last().map { it.text })
        assertTrue(viewModel.levelContentItems.value.last() is LearnUiState.TimerItem)

        val lessons = viewModel.lessons()
        viewModel.onItemAction(lessons.first())
        viewModel.onItemAction(lessons.first { it.isLocked && it.category == LessonCategory.GRAMMAR })
        viewModel.onItemAction(lessons.first { it.isLocked && it.category == LessonCategory.CHECKPOINT })
        viewModel.onTabSelected(2)
        // Waits on the NavigateToTab action, which comes from the last of these calls.
        awaitMain { actions.any { it is Action.NavigateToTab } }
        assertTrue(Action.OpenLesson(1) in actions)
        assertEquals(2, actions.count { it == Action.ShowSales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)) })
        // Selecting tab index 2 navigates to the id of the third section indicator, scrolled to
        // TOP.
        assertEquals(Action.NavigateToTab(tabs.last()[2].id, ScrollPosition.TOP), actions.last { it is Action.NavigateToTab })
        // The level indicator opens the level chooser.
        viewModel.onLevelIndicatorClicked()
        awaitMain { Action.OpenLevelChooser in actions }
    }

    @Test
    fun aLockedBonusLessonShakesItsLockAndProUsersHaveNoLocksNorTimer() {
        val user = MutableStateFlow<User?>(User(id = 1, currentLevel = 2))
        val (viewModel, actions) = viewModel(user)
        val visibility = collected(viewModel.timerVisibility)
        awaitMain { viewModel.lessons().isNotEmpty() }
        // On level 2 there is exactly one bonus lesson. Clicking it while locked only starts its
        // lock animation.
        val bonus = viewModel.lessons().single { it.category == LessonCategory.BONUS }
        viewModel.onItemAction(bonus)
        awaitMain { viewModel.lessons().single { it.id == bonus.id }.isAnimating }
        viewModel.onLockIconAnimationFinished(bonus)
        awaitMain { !viewModel.lessons().single { it.id == bonus.id }.isAnimating }
        assertTrue(actions.none { it is Action.ShowSales || it is Action.OpenLesson })

        user.value = user.value!!.copy(isPro = true)
        // After the user becomes pro, onLanguageLevelUpdated reloads the level. The isPro lambdas
        // now return true, so no lesson is locked, the timer row is gone and the timer visibility
        // ends at HIDE.
        viewModel.onLanguageLevelUpdated()
        awaitMain { viewModel.lessons().isNotEmpty() && viewModel.lessons().none { it.isLocked } }
        assertFalse(viewModel.levelContentItems.value.any { it is LearnUiState.TimerItem })
        awaitMain { visibility.lastOrNull() == TimerVisibility.HIDE }
    }

    @Test
    fun aFinishedLevelsNextButtonMovesUpALevelExceptOnTheKidsCourse() {
        val token = runBlocking {
            backend.api("").post<JsonObject>("api/auth/login", mapOf("provider" to "TRIAL", "deviceId" to "d1", "acceptTerms" to true))
                .get("token").asString
        }
        val api = ApiClient(backend.server.url(), { token })
        val user = MutableStateFlow<User?>(User(id = 1, currentLevel = 1))
        val (viewModel, actions) = viewModel(user, api)
        awaitMain { viewModel.lessons().size == 20 }
        // Saves progress 100 for all 20 lessons of level 1, which finishes the level.
        runBlocking { viewModel.lessons().forEach { api.post<Any>("lessons/${it.id}/progress?progress=100") } }
        val kids = TargetLanguage(LanguageRes.EN, emptyList(), true, Course(CourseRes.EN_KIDS))
        val (kidsModel, kidsActions) = viewModel(MutableStateFlow(User(id = 2, currentLevel = 1, targetLanguage = kids)), api)
        // The kids-course view model sees all 20 lessons completed on the same account. Its
        // loadContent emits Action.Reload instead of moving up a level.
        awaitMain { kidsModel.currentLevelInfo.value?.completedLessons == 20 }
        kidsModel.loadContent()
        awaitMain { Action.Reload in kidsActions }

        // The adult view model reloads to pick up the completed level. loadContent then moves it
        // to level 2, and the level-change callback writes 2 into user.value.
        viewModel.reload()
        awaitMain { viewModel.currentLevelInfo.value?.completedLessons == 20 }
        viewModel.loadContent()
        awaitMain { viewModel.currentLevelInfo.value?.level == 2 && viewModel.lessons().isNotEmpty() }
        assertEquals(2, user.value!!.currentLevel)
        assertTrue(Action.Reload !in actions)
    }

    @Test
    fun theTimerOpensThePaywallForKidsAndAMissingCodeAsksToRetry() {
        val kids = TargetLanguage(LanguageRes.EN, emptyList(), true, Course(CourseRes.EN_KIDS))
        // Uses a kids-course user with currentLevel -1 for the timer check.
        val (kidsModel, kidsActions) = viewModel(MutableStateFlow(User(id = 1, currentLevel = -1, targetLanguage = kids)))
        val (adultModel, adultActions) = viewModel(MutableStateFlow(User(id = 2, currentLevel = 1)))
        kidsModel.onTimerClicked()
        adultModel.onTimerClicked()
        adultModel.onPromotionCodeRedeemed(null)
        // Clicking the timer opens the paywall for the kids user and OpenTimer for the adult. A
        // redeemed promotion code of null leads to a please_try_again_later message, which gives
        // the adult list two actions.
        awaitMain { Action.OpenPaywall in kidsActions && adultActions.size >= 2 }
        assertTrue(Action.OpenTimer in adultActions)
        assertTrue(Action.ShowMessage(app.getString(R.string.please_try_again_later)) in adultActions)
    }
}
