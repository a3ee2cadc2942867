/*
 * Holds one user's daily learning time in state flows fed by the backend. sync reads the day's
 * remaining and limit seconds, the countdown lowers the remaining seconds locally once per tick,
 * and report posts the seconds spent and takes the backend's answer as the new value. Every time
 * change passes through update, which sets the time flow and also emits on the change stream.
 */
package app.stream

import com.belriria.student.network.ApiClient
import datetime.DateTimeProvider
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The learning timer: free users have a daily free learning time, kept by the backend per user and day.
 * [start] syncs the day's time; [watchProgress] counts it down while collected (a lesson in progress) and
 * reports the seconds spent when it stops; [watchCompletion] emits once the time is used up. Pro users
 * ([isUnlimited]) are never counted down and never see the timer.
 */
class LearningTimer(
    private val api: ApiClient,
    private val dateTimeProvider: DateTimeProvider,
    private val isUnlimited: suspend () -> Boolean,
    private val tickMillis: Long = 1_000L,
) : StreamSource {

    /**
     * Zero remaining seconds read as used up, so this holds only until the first sync replaces it.
     */
    private val time = MutableStateFlow(LearningTime(0, 0))
    private val visibility = MutableStateFlow(TimerVisibility.UNINITIALIZED)
    private val state = MutableStateFlow(LearningTimerState.INITIAL)
    private val status = MutableStateFlow(LearningTimerStatus.LIMITED)
    /**
     * No replay: collectors see only later changes; once 64 values wait for a slow collector,
     * tryEmit fails rather than suspends and the value is lost.
     */
    private val changes = MutableSharedFlow<LearningTime>(extraBufferCapacity = 64)

    /**
     * Each collection syncs and emits first, and ends at once for unlimited users or a used-up
     * day. Otherwise it ticks: 90 remaining seconds give 90 further emissions down to 0, then
     * USED_UP.
     */
    override fun watchProgress(): Flow<LearningTime> = flow {
        sync()
        emit(time.value)
        if (status.value == LearningTimerStatus.UNLIMITED || time.value.isUsedUp) return@flow
        state.value = LearningTimerState.RUNNING
        var spent = 0L
        try {
            while (!time.value.isUsedUp) {
                delay(tickMillis)
                // Counts ticks, not wall-clock time.
                spent++
                update(time.value.copy(remainingSeconds = time.value.remainingSeconds - 1))
                emit(time.value)
            }
            state.value = LearningTimerState.USED_UP
        } finally {
            if (state.value == LearningTimerState.RUNNING) state.value = LearningTimerState.PAUSED
            if (spent > 0) withContext(NonCancellable) { runCatching { report(spent) } }
        }
    }

    override fun watchStates(): StateFlow<TimerVisibility> = visibility.asStateFlow()

    override fun watchResults(): StateFlow<LearningTimerState> = state.asStateFlow()

    override fun watchErrors(): StateFlow<LearningTimerStatus> = status.asStateFlow()

    override fun watchUpdates(): StateFlow<LearningTime> = time.asStateFlow()

    override fun events(): Flow<LearningTime> = changes.asSharedFlow()

    override fun start(): Flow<LearningTime> = flow {
        sync()
        emit(time.value)
    }

    /**
     * Emits the current time whenever state is USED_UP; distinctUntilChanged skips repeats of an
     * equal time.
     */
    override fun watchCompletion(): Flow<LearningTime> =
        combine(state, time) { state, time -> if (state == LearningTimerState.USED_UP) time else null }
            .filter { it != null }
            .map { it!! }
            .distinctUntilChanged()

    private suspend fun sync() {
        // Unlimited users get UNLIMITED and HIDE without a backend call; the time value is left as
        // it was.
        if (isUnlimited()) {
            status.value = LearningTimerStatus.UNLIMITED
            visibility.value = TimerVisibility.HIDE
            return
        }
        status.value = LearningTimerStatus.LIMITED
        val answer = api.get<LearningTimeDto>("learning-time?day=${dateTimeProvider.today()}")
        update(LearningTime(answer.remainingSeconds, answer.limitSeconds))
        visibility.value = TimerVisibility.SHOW
        // A used-up day sets USED_UP; a day with time left resets USED_UP to INITIAL, and other
        // states stay.
        if (time.value.isUsedUp) state.value = LearningTimerState.USED_UP
        else if (state.value == LearningTimerState.USED_UP) state.value = LearningTimerState.INITIAL
    }

    private suspend fun report(spentSeconds: Long) {
        val answer = api.post<LearningTimeDto>(
            "learning-time",
            mapOf("day" to dateTimeProvider.today(), "spentSeconds" to spentSeconds),
        )
        // The backend's answer replaces the locally counted time.
        update(LearningTime(answer.remainingSeconds, answer.limitSeconds))
    }

    private fun update(value: LearningTime) {
        time.value = value
        changes.tryEmit(value)
    }

    private data class LearningTimeDto(val day: String, val limitSeconds: Long, val spentSeconds: Long, val remainingSeconds: Long)
}
