package app.stream

/** The free learning time of the day, in seconds: what is left of the daily limit. */
data class LearningTime(val remainingSeconds: Long, val limitSeconds: Long) {
    val isUsedUp: Boolean get() = remainingSeconds <= 0
}

/** Whether a screen shows the learning timer; UNINITIALIZED until it is known. */
enum class TimerVisibility { UNINITIALIZED, SHOW, HIDE }

/** The timer's run: not started, counting down, paused, or the day's free time used up. */
enum class LearningTimerState { INITIAL, RUNNING, PAUSED, USED_UP }

/** Whether the user's learning time is limited (free users) or not (pro users). */
enum class LearningTimerStatus { LIMITED, UNLIMITED }
