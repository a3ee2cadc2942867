package lesson

import datetime.DateTimeProvider

/** Measures the time spent in a lesson: runs between start and pause, and adds up the running spans. */
class LessonTimer(private val dateTimeProvider: DateTimeProvider) {
    private var startedAt: Long? = null
    private var accumulated = 0L

    val isRunning: Boolean get() = startedAt != null

    fun start() {
        if (startedAt == null) startedAt = dateTimeProvider.currentTimeMillis()
    }

    fun pause() {
        startedAt?.let { accumulated += dateTimeProvider.currentTimeMillis() - it }
        startedAt = null
    }

    fun elapsedMillis(): Long = accumulated + (startedAt?.let { dateTimeProvider.currentTimeMillis() - it } ?: 0L)
}
