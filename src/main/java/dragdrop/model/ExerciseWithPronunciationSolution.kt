/*
 * Holds a submitted answer with its lesson, exercise and session identifiers.
 */
package dragdrop.model

data class ExerciseWithPronunciationSolution(
    val lessonId: Long,
    val exerciseId: Long,
    val sessionId: String,
    val answer: String,
)
