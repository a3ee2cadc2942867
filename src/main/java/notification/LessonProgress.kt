package notification

/** The content of the drop-down notification banner: an optional title and its message. */
data class LessonProgress(
    val title: String?,
    val message: String,
)
