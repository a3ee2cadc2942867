package profile

/** The user's progress in each language (course) learned so far, by language id. */
data class ProfileProgress(val languages: List<LanguageProgress>)

/** Progress in one language: [progress] percent of its lessons completed; [isNew] when nothing is done yet. */
data class LanguageProgress(val languageId: Int, val progress: Int, val isNew: Boolean)

fun ProfileProgress.of(languageId: Int): LanguageProgress? = languages.find { it.languageId == languageId }
