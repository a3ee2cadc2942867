package lessondata

/** How far the lesson is: exercises done of all, and how many were right. */
data class LessonProgressState(
    val done: Int = 0,
    val total: Int = 0,
    val correct: Int = 0,
) {
    /** The share of right answers, in percent of all exercises. */
    val correctPercent: Int get() = if (total == 0) 0 else correct * 100 / total
}
