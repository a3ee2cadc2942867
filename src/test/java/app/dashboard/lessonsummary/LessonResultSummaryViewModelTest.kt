/*
 * Drives the lesson result summary view model against a stub backend, with a trial user logged in
 * first. The tests check its appearance, star count, emitted actions, tracked analytics and the
 * user level that the evaluation returns. Each test builds a fresh view model through summaryOf,
 * which collects its action events and polls the main looper until the reveal has finished. The
 * tests then advance the Robolectric main looper by fixed durations to step through the timed star
 * animation. setUp works in a fixed order: it starts the backend, stores its URL under the network
 * base URL key, and only then logs in, so later repository calls reach the stub.
 */
package app.dashboard.lessonsummary

import analytics.AnalyticsEvent
import analytics.LogAnalytics
import android.os.Looper
import app.stream.TimerVisibility
import backend.StubBackend
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.UserLevel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonResultSummaryViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: BelririaApplication
    /**
     * A getter, so each use fetches the shadow of the current main looper instead of one captured
     * when the test object was built.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        // commit writes the preference synchronously, so the stub's URL is in place before the
        // login below makes any request.
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        // runBlocking with first waits for the login flow's first emission, so each test starts
        // with an authenticated user.
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun chatLessonSummaryRevealsItsStarsThenOffersTheReviewAndFinishes() {
        // With a null score and three ids, this chat lesson reaches three stars; compare the score
        // of 33 with the same ids below, which reaches one.
        val (viewModel, actions) = summaryOf(LessonResultSummaryArgs(LessonType.CHAT_BOT, "chat-1", null, setOf("1", "2", "3"), null))
        assertEquals(Appearance.SUBTITLE_WITH_GOALS_AND_STARS, viewModel.appearanceState.value)
        assertEquals(3, viewModel.resultSummary.value.actualReachedStars)
        // The analytics object is cast to LogAnalytics to read its tracked events; single fails if
        // the completion was tracked zero times or more than once.
        val completed = (app.component.user.analytics as LogAnalytics).tracked.filterIsInstance<AnalyticsEvent.LessonCompleted>()
        assertEquals("CHAT_BOT", completed.single().params["type"])
        // The evaluation lays the screen out and offers the review (LessonResultCollector); an error's Cancel then stays.
        viewModel.clearErrors()
        assertEquals(listOf(LessonResultSummaryAction.PlayerState(Appearance.SUBTITLE_WITH_GOALS_AND_STARS), LessonResultSummaryAction.Dismissed), actions)
        assertEquals(TimerVisibility.SHOW, viewModel.leaveReviewButtonVisibility.value)
        // Cleared so that the indexes used below count only the actions from the star reveal
        // onwards.
        actions.clear()

        // Ending the layout animation starts the reveal; 1.4 s of looper time lets StarRevealed 1,
        // 2 and 3 out but not yet the closing ThreeStars, which needs 0.4 s more.
        viewModel.onLayoutAnimationEnd()
        looper.idleFor(Duration.ofMillis(1_400))
        assertEquals((1..3).map { LessonResultSummaryAction.StarRevealed(it) }, actions)
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(LessonResultSummaryAction.ThreeStars, actions.last())

        viewModel.onPrimaryButtonClicked()
        viewModel.onLessonReviewClicked()
        looper.idle()
        // After the clear, indexes 0 to 2 hold the star reveals and 3 holds ThreeStars, so the
        // primary button's Finish is at 4 and the review click's LessonReview(3) is at 5.
        assertEquals(LessonResultSummaryAction.Finish(viewModel.resultSummary.value, null), actions[4])
        assertEquals(LessonResultSummaryAction.LessonReview(3), actions[5])
    }

    @Test
    fun primaryButtonAndStarsFollowTheLessonType() {
        // A placement test of the course's seven levels: 70 % of its answers right pass five, to level 4.
        val test = runBlocking { app.component.learn.lessonRepository.getLesson(null, LessonType.PLACEMENT_TEST, null, null, null, false).first() }
        val (placement, placementActions) = summaryOf(LessonResultSummaryArgs(LessonType.PLACEMENT_TEST, test.sessionId, 70, null, null))
        assertEquals(Appearance.PLACEMENT_TEST, placement.appearanceState.value)
        placement.onPrimaryButtonClicked()
        looper.idle()
        assertEquals(LessonResultSummaryAction.RecommendedLevel(4), placementActions.last())

        // A level exam with a score of 10 still gets the exam appearance, and its primary button
        // only emits Continue.
        val (exam, examActions) = summaryOf(LessonResultSummaryArgs(LessonType.PA_EXAM_FOR_LEVEL, "e-1", 10, null, null))
        assertEquals(Appearance.PA_EXAM, exam.appearanceState.value)
        exam.onPrimaryButtonClicked()
        looper.idle()
        assertEquals(LessonResultSummaryAction.Continue, examActions.last())

        // The same three ids as the first test, but with a score of 33, reach only one star.
        val (chat, _) = summaryOf(LessonResultSummaryArgs(LessonType.CHAT_BOT, "chat-2", 33, setOf("1", "2", "3"), null))
        assertEquals(1, chat.resultSummary.value.actualReachedStars)
    }

    /** The evaluation carries the user: how far through their level, and whether this result completed it. */
    @Test
    fun onlyTheLastLessonOfTheUsersLevelCompletesIt() {
        // Level 0, a new user's, holds two lessons: the first done is half of it, the second completes it.
        val levels = listOf(61L, 62L).map { id ->
            val lesson = runBlocking { app.component.learn.lessonRepository.getLesson(id, LessonType.GRAMMAR).first() }
            // Each lesson is fetched to open a session and then summarized with a full score; only
            // the user level carried by the evaluation is kept.
            summaryOf(LessonResultSummaryArgs(LessonType.GRAMMAR, lesson.sessionId, 100, null, null)).first.resultSummary.value.user!!.level
        }
        assertEquals(listOf(UserLevel(0, 0.5f, false), UserLevel(0, 1f, true)), levels)
        // The user is kept as the evaluation left them: the Profile's.
        assertEquals(levels.last(), runBlocking { app.component.user.userRepository.getCurrentUser() }.level)
    }

    /**
     * Creates a view model and starts collecting its actionEvents before setup, so no early
     * emission is missed. It then polls up to 500 times, idling the looper and sleeping 10 ms
     * between checks (about five seconds in all), until revealFinished is true, and otherwise
     * fails with "not evaluated".
     */
    private fun summaryOf(args: LessonResultSummaryArgs): Pair<LessonResultSummaryViewModel, MutableList<LessonResultSummaryAction>> {
        val viewModel = app.component.lesson.createLessonResultSummaryViewModel()
        val actions = mutableListOf<LessonResultSummaryAction>()
        // Dispatchers.Unconfined runs the collector straight away on this thread, so it is
        // subscribed before setup emits anything.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.actionEvents.collect { actions += it } }
        viewModel.setup(3, args, null)
        repeat(500) {
            looper.idle()
            if (viewModel.revealFinished.value) return viewModel to actions
            // The real sleep gives work on other threads time to post its results back before the
            // next idle.
            Thread.sleep(10)
        }
        throw AssertionError("not evaluated")
    }
}
