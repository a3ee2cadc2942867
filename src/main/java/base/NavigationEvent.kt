package base

/** Navigation a view model asks its host for, outside its own screen. */
sealed class NavigationEvent {
    /** Opens the lesson's details. */
    data class OpenLesson(val lessonId: Long) : NavigationEvent()
}
