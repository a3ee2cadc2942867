/*
 * Runs PracticeExpressionsViewModel with a learning timer, an expression repository and user
 * settings, all using one signed-in account of the Backend. The tests check the loaded statistics
 * and categories, the navigation actions, the purchase gate when a free user has no time left, the
 * tooltip flow that shows once and is stored in the "settings" preferences, and a failed load
 * whose retry loads again.
 */
package learn

import analytics.LogAnalytics
import api.UserApi
import app.expression.ExpressionRepositoryImpl
import app.stream.LearningTimer
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.User
import config.AuthFlavor
import crash.LogCrashReporter
import datetime.SystemDateTimeProvider
import items.ExpressionCategoryItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import practice.expressions.PracticeExpressionsViewModel
import practice.expressions.PracticeExpressionsViewState
import stats.ExpressionStatus
import usersettings.LessonIntroType
import usersettings.UserSettingsRepositoryImpl
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/** B13: the vocabulary page over the sample course's expressions, of the lessons a signed-in user finished. */
@RunWith(RobolectricTestRunner::class)
class PracticeExpressionsTest {
    private val backend = Backend()
    /**
     * This one flow is shared by every view model a test builds. The second test replaces its
     * value with a pro user before it builds the second view model.
     */
    private val user = MutableStateFlow<User?>(User(id = 1))
    private val clock = SystemDateTimeProvider()

    /**
     * Signing in is lazy, so it happens on first use. In the failure test that is at viewModel(),
     * before the backend is closed.
     */
    private val token by lazy { backend.signIn() }

    private fun viewModel() = PracticeExpressionsViewModel(
        LogCrashReporter(), signedIn(user), clock,
        LearningTimer(backend.api(token), clock, { user.value!!.isPro }), AuthFlavor.STANDARD,
        ExpressionRepositoryImpl(backend.api(token), clock) { user.value!!.isPro },
        UserSettingsRepositoryImpl(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0), UserApi(backend.api(token))),
        LogAnalytics(),
    )

    @After
    fun stop() = backend.close()

    @Test
    fun showsTheStatisticsAndOpensTheListsAndThePractice() {
        // The first lesson's two expressions are being learnt (Active), none is learnt yet.
        backend.server.finishLessons(token, 1)
        val viewModel = viewModel()
        val all = collected(viewModel.actions)
        // Filters out Loading, Loaded, ShowTooltip and other actions, and keeps only list and
        // lesson openings.
        val actions = { all.filter { it is PracticeExpressionsViewState.OpenExpressionList || it is PracticeExpressionsViewState.OpenLesson } }
        val enabled = collected(viewModel.isStartPassiveExpressionsLessonButtonEnabled)
        val items = collected(viewModel.expressionCategoryItems)
        // Waits until the passive-lesson button is enabled and five categories are shown.
        awaitMain { enabled.lastOrNull() == true && items.last().size == 5 }
        val statistics = viewModel.expressionStatistics.value
        assertEquals(0 to 2, statistics.reviewedExpressions to statistics.aiCorrectedExpressions)
        assertEquals(0f, statistics.progress)
        val categories = items.last()
        assertEquals(listOf("Greetings", "Family", "Food and drink", "Travel", "Work"),
            categories.map { (it as ExpressionCategoryItem.Category).category.name })

        // These five calls should lead to five navigation actions: four list openings in the order
        // asserted below, then the passive lesson.
        viewModel.refreshData()
        viewModel.navigateBack()
        viewModel.showTooltip()
        viewModel.openExpression(categories[2])
        viewModel.onStartPassiveExpressionsLessonButtonClicked()
        awaitMain { actions().size == 5 }
        assertEquals(
            listOf(ExpressionListType.Active, ExpressionListType.Passive, ExpressionListType.Favourite,
                ExpressionListType.Category((categories[2] as ExpressionCategoryItem.Category).category)),
            actions().take(4).map { (it as PracticeExpressionsViewState.OpenExpressionList).type },
        )
        assertEquals(ExpressionListType.Passive, (actions()[4] as PracticeExpressionsViewState.OpenLesson).lessonArguments.expressionListType)
    }

    @Test
    fun aFreeUserWithoutTimeLeftIsSentToPurchaseAndAProUserIsNot() {
        // Records 600 spent seconds for today on the signed-in account, which leaves the free user
        // no learning time.
        runBlocking { backend.api(token).post<Any>("learning-time", mapOf("day" to clock.today(), "spentSeconds" to 600)) }
        val free = viewModel()
        val actions = collected(free.actions)
        awaitMain { free.expressionStatistics.value.categories.isNotEmpty() }
        free.onStartPassiveExpressionsLessonButtonClicked()
        awaitMain { actions.any { it is PracticeExpressionsViewState.Purchase } }
        // The start button leads to exactly one Purchase action, with the locked-content sales
        // mode.
        assertEquals(PracticeExpressionsViewState.Purchase(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)), actions.single { it is PracticeExpressionsViewState.Purchase })

        user.value = User(id = 1, isPro = true)
        val pro = viewModel()
        awaitMain { pro.expressionStatistics.value.categories.isNotEmpty() }
        // A new view model built for the pro user reports its status as AVAILABLE, even though the
        // same day's time is used up.
        assertEquals(ExpressionStatus.AVAILABLE, pro.expressionStatistics.value.status)
    }

    @Test
    fun theTooltipFlowStartsOnceAfterTheStatisticsLoadAndIsRemembered() {
        val first = viewModel()
        val actions = collected(first.actions)
        awaitMain { PracticeExpressionsViewState.ShowTooltip in actions }
        // The first two actions are Loading and then Loaded. The tooltip flow follows only after
        // that.
        assertEquals(listOf(PracticeExpressionsViewState.Loading, PracticeExpressionsViewState.Loaded), actions.take(2))
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
        // Showing the tooltip flow stores its shown flag in the "settings" preferences.
        awaitMain { settings.getBoolean(LessonIntroType.PRACTICE_COMPONENTS_TOOLTIP_FLOW_SHOWN.key, false) }

        val again = collected(viewModel().actions)
        awaitMain { PracticeExpressionsViewState.Loaded in again }
        // Advances the main looper by another second, so a tooltip emission that would come later
        // gets a chance to appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(false, PracticeExpressionsViewState.ShowTooltip in again)
    }

    @Test
    fun aFailedStatisticsLoadIsShownWithARetryThatLoadsAgain() {
        val viewModel = viewModel()
        // The backend is closed after the view model is built and before it can finish loading, so
        // the load fails.
        backend.close()
        val errors = collected(viewModel.errors)
        awaitMain { errors.isNotEmpty() }
        assertEquals(false, viewModel.isStartPassiveExpressionsLessonButtonEnabled.value)
        val actions = collected(viewModel.actions)
        // The error's retry starts a new load: Loading is emitted and the load fails again, which
        // gives a second error.
        errors.single().retry!!()
        awaitMain { errors.size == 2 }
        assertEquals(PracticeExpressionsViewState.Loading, actions.last())
    }
}
