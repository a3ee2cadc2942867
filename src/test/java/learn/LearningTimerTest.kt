/*
 * Drives LearningTimer directly against the Backend with a 5 ms tick, so a countdown finishes
 * quickly. In the first test, a free user's day is seeded with spent seconds. The test then reads
 * start(), the state flows and the progress ticks down to zero, and checks that the backend kept
 * the full day's total. A pro user gets a single progress emission, a hidden timer and an
 * unlimited status.
 */
package learn

import app.stream.LearningTime
import app.stream.LearningTimer
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import app.stream.TimerVisibility
import com.google.gson.JsonObject
import datetime.SystemDateTimeProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The learning timer: the day's free time counted down for free users, used up, and none for pro users. */
@RunWith(RobolectricTestRunner::class)
class LearningTimerTest {
    private val backend = Backend()
    private val clock = SystemDateTimeProvider()

    @After
    fun stop() = backend.close()

    @Test
    fun aFreeUsersTimeRunsDownToUsedUpAndIsKeptByTheBackend() = runBlocking {
        // With 597 of 600 seconds already spent, 3 seconds are left, which start() reports as
        // LearningTime(3, 600).
        backend.api().post<JsonObject>("learning-time", mapOf("day" to clock.today(), "spentSeconds" to 597))
        val timer = LearningTimer(backend.api(), clock, { false }, tickMillis = 5)
        assertEquals(LearningTime(3, 600), timer.start().first())
        assertEquals(TimerVisibility.SHOW to LearningTimerStatus.LIMITED, timer.watchStates().value to timer.watchErrors().value)

        // The progress flow completes on its own once the time is used up, so toList returns. The
        // timeout stops the test from hanging. Three seconds counted down give 3, 2, 1 and 0.
        val ticks = withTimeout(30_000) { timer.watchProgress().toList() }
        assertEquals(listOf(3L, 2L, 1L, 0L), ticks.map { it.remainingSeconds })
        assertEquals(LearningTimerState.USED_UP, timer.watchResults().value)
        assertEquals(LearningTime(0, 600), timer.watchCompletion().first())
        // The day's stored record reads 600 seconds, that is 597 seeded plus 3 counted.
        val kept = backend.api().call<JsonObject>("GET", "learning-time?day=${clock.today()}", null, JsonObject::class.java)
        assertEquals(600, kept.get("spentSeconds").asInt)
        // a used-up day doesn't count again
        assertEquals(listOf(0L), timer.watchProgress().toList().map { it.remainingSeconds })
    }

    @Test
    fun aProUserIsNeitherCountedNorShownTheTimer() = runBlocking {
        val timer = LearningTimer(backend.api(), clock, { true }, tickMillis = 5)
        timer.start().first()
        assertEquals(TimerVisibility.HIDE to LearningTimerStatus.UNLIMITED, timer.watchStates().value to timer.watchErrors().value)
        // For a pro user the progress flow emits once and completes, and the result state stays
        // INITIAL.
        assertEquals(1, timer.watchProgress().toList().size)
        assertEquals(LearningTimerState.INITIAL, timer.watchResults().value)
    }
}
