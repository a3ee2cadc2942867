package exercise.request

/**
 * An answer sent for evaluation: the exercise of the lesson, the session it was shown in, and the
 * answers in the exercise's shape (a list of [exercise.evaluation.ExerciseAnswer], or a map from each
 * element's id to its answer id, text, answer or touch point).
 */
data class EvaluationRequest<out A>(
    val lessonId: Long,
    val exerciseId: Long,
    val exerciseSessionId: String,
    val exerciseAnswers: A,
)
