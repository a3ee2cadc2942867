package source

/** Where a lesson was opened from, for analytics. */
enum class LessonSource { LEARN, PRACTICE, ONBOARDING, CLASSROOM }
