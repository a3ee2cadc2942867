package exercise.evaluation

/** The answer picked for one element of an exercise (-1 when the exercise has only one). */
data class ExerciseAnswer(
    val elementId: Long,
    val answerId: Long,
)
