package app.learn

/** The Learn header's progress: the level's [title], [count] lessons done of [target] ([total] in all), [timerValue] % done. */
data class LessonProgress(
    val title: String?,
    val count: Int,
    val target: Int,
    val total: Int,
    val timerValue: Int,
)
