/*
 * Runs the lesson player's shared view model against a stub backend, with a trial user logged in
 * and the music volume at its maximum. Its actions, errors and started-exercise ids are collected
 * into lists that the tests read. The tests load lesson 1 of the expression learner type, whose
 * exercises are 11, 12 and 13, or the missing lesson 999. They drive the player through the intro,
 * the exercises, back navigation and the volume warning, and poll the main looper until the
 * expected action or error arrives. setUp starts the three collectors on the Unconfined dispatcher
 * before any test call, so no emission is lost.
 */
package app.lesson.coroutines

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import java.time.Duration
import backend.StubBackend
import base.ErrorEvent
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.choice_dialog.ChoiceType
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.learning.lesson.lesson_summary.LessonResultSummaryArgs
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.LessonState
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import usersettings.LessonIntroType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonSharedViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: BelririaApplication
    private lateinit var viewModel: LessonSharedViewModelImpl
    /**
     * These lists are filled by the collectors started in setUp; JUnit builds a new instance per
     * test, so they start empty.
     */
    private val actions = mutableListOf<StreakAction>()
    private val errors = mutableListOf<ErrorEvent>()
    private val started = mutableListOf<Long>()

    @Before
    fun setUp() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit().putString(NetworkModule.API_BASE_URL, backend.url()).commit()
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The maximum volume keeps the silent-device warning out of the counted actions; the last
        // test lowers the volume to 0 itself.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
        viewModel = app.component.lesson.createLessonSharedViewModel()
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.actions.collect { actions += it } }
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.errors.collect { errors += it } }
        // observeEvents emits the id of each exercise as it starts, and those ids land in started.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.observeEvents().collect { started += it } }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun playerLoadsTheLessonWalksItsExercisesAndHandsTheSummaryItsResult() {
        viewModel.loadLesson(LessonArguments(1, LessonType.EXPRESSION_LEARNER))
        waitUntil { actions.isNotEmpty() }
        // The first and only action so far is ShowExercise; it carries the loaded lesson, whose
        // session id is checked at the end.
        val lesson = (actions.single() as StreakAction.ShowExercise).lesson
        assertEquals(listOf(11L, 12L, 13L), viewModel.observeExercises().value!!.map { it.id })
        assertEquals(LessonState.INTRO, viewModel.observeLessonState().value)
        viewModel.onLessonIntroFinished(LessonIntroType.AUDIO_LESSON_INTRO_SHOWN)
        // Finishing the intro stores the audio intro flag in user settings; the wait polls that
        // setting until it reads true.
        waitUntil { runBlocking { app.component.user.userSettingsRepository.getBoolean(LessonIntroType.AUDIO_LESSON_INTRO_SHOWN, false).first() } }

        // The walk: a correct result for 11 enables Continue, Next moves on to 12, which is
        // skipped, and 13 gets answer "a" and a correct result, so two of three are correct.
        viewModel.startNextExercise()
        viewModel.updateExerciseResult(11, true)
        idle()
        assertTrue(viewModel.observeCanContinue().value)
        viewModel.onNextClicked()
        viewModel.skipExercise()
        viewModel.saveSelectedAnswers(13, setOf("a"))
        viewModel.updateExerciseResult(13, true)
        idle()
        assertEquals(listOf(11L, 12L, 13L), started)
        assertEquals(2, viewModel.observeLessonProgress().value.correct)
        viewModel.onNextClicked()
        waitUntil { actions.size == 2 }
        val navigate = actions.last() as StreakAction.Navigate
        // The summary args carry the score 66, which matches two of three correct with integer
        // division (200 / 3), and the answers saved for exercise 13.
        assertEquals(LessonResultSummaryArgs(LessonType.EXPRESSION_LEARNER, lesson.sessionId, 66, setOf("a"), null), navigate.args)
        // The finished lesson made today a learning day: the streak it earned goes to the summary.
        assertEquals(1, navigate.streak?.currentStreak)
        assertEquals(LessonState.FINISHED, viewModel.observeLessonState().value)
    }

    @Test
    fun exitAsksFirstAndLeavesOnlyWhenConfirmed() {
        viewModel.loadLesson(LessonArguments(1, LessonType.EXPRESSION_LEARNER))
        waitUntil { actions.isNotEmpty() }
        viewModel.startNextExercise()
        // Back during an exercise pauses the lesson and asks for confirmation through the lesson
        // exit choice dialog.
        viewModel.onBackClicked()
        assertEquals(StreakAction.ShowChoiceDialog(ChoiceType.LESSON_EXIT), actions.last())
        assertEquals(LessonState.PAUSED, viewModel.observeLessonState().value)
        // A declined exit returns the lesson to EXERCISE; only the confirmed choice after it emits
        // Finish.
        viewModel.onChoiceSelected(Choice(ChoiceType.LESSON_EXIT, confirmed = false))
        assertEquals(LessonState.EXERCISE, viewModel.observeLessonState().value)
        viewModel.onChoiceSelected(Choice(ChoiceType.LESSON_EXIT, confirmed = true))
        idle()
        assertEquals(StreakAction.Finish, actions.last())
    }

    @Test
    fun aLessonThatFailsToLoadReportsTheErrorAndRetries() {
        // The stub answers lesson 999 with 404, so loading fails with that API error code and
        // loading is switched off.
        viewModel.loadLesson(LessonArguments(999, LessonType.GRAMMAR))
        waitUntil { errors.isNotEmpty() }
        assertEquals(404, (errors.single().error as BelririaApiError).code)
        assertEquals(false, viewModel.observeIsLoading().value)
        // The error carries a retry action that repeats the load; the load fails again and adds a
        // second error, and no action is emitted at any point.
        errors.single().retry!!()
        waitUntil { errors.size == 2 }
        assertTrue(actions.isEmpty())
    }

    @Test
    fun aSilentDeviceIsWarnedOnceALessonForThreeSeconds() {
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Music volume 0 makes the device count as silent for this test.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        viewModel.loadLesson(LessonArguments(1, LessonType.EXPRESSION_LEARNER))
        waitUntil { actions.isNotEmpty() }
        viewModel.startNextExercise()
        idle()
        assertEquals(StreakAction.ShowRenvaRio(true), actions.last())
        // Three seconds of looper time hide the warning. Moving on in the same lesson does not
        // show it again, so the list stays at ShowExercise, ShowRenvaRio and HideRenvaRio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(StreakAction.HideRenvaRio, actions.last())
        viewModel.onNextClicked()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, actions.size)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks (about five
     * seconds), and fails with "timed out" if the condition never holds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
