package streakui

/** A day of the streak: learned (earned), kept by a streak save, or neither. ACTIVE days belong to the current streak. */
enum class StreakDayStatus {
    EARNED_ACTIVE,
    SAVED_ACTIVE,
    EARNED_INACTIVE,
    SAVED_INACTIVE,
    MISSED,
    TODAY,
    FUTURE,
}

/** How the days are drawn: before, during or after the streak animation. */
enum class AnimStateDisplayMode {
    ANIMATION_INITIAL_STATE,
    PLAY_ANIMATION,
    STATIC_FINAL_STATE,
}

/** The steps of the lesson-result streak screen, in the order they run (the order is relied on). */
enum class AnimationState {
    NOT_READY,
    PLAY_CONTENT_REVEAL_ANIM,
    PLAY_STREAK_ANIM,
    PLAY_FINE_PRINT_ANIM,
    FINISHED,
}

/** How the groups are scrolled: not at all, animated, or straight to the newest. */
enum class StreakGroupAnimation {
    IDLE,
    PLAY,
    SNAP_TO_END,
}

/** The screen the streak rows are shown on. */
enum class StreakSource {
    LESSON_RESULT,
    STREAK_CALENDAR,
}

data class StatusItem(val title: String, val isReached: Boolean, val playAnimation: Boolean)

data class DayItemsUiState(val items: List<com.belriria.student.feature.dashboard.learning.lesson.streak.model.StreakItem>, val playAnimation: Boolean)
