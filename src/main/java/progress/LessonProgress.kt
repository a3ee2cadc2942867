package progress

/** How far the user got in a lesson: [progress] in percent. */
data class LessonProgress(val lessonId: Long, val progress: Int, val isCompleted: Boolean)
