package levelinfo

/** A level of the course with the user's place in it: the lesson to continue with, and the count done. */
data class LevelInfo(
    val level: Int,
    val name: String,
    val nextLessonId: Long?,
    val completedLessons: Int,
    val totalLessons: Int,
)
