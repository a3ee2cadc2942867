package exercises

/**
 * One exercise of the lesson being played: [correct] is null until it is answered; [selectedAnswers] are
 * the answers the user picked; [hintUsed] once a hint was shown for it.
 */
data class ExerciseItem(
    val id: Long,
    val correct: Boolean? = null,
    val selectedAnswers: Set<String> = emptySet(),
    val hintUsed: Boolean = false,
)
