package app.speech

/** Where the speech recognizer is: loading, ready (idle), not available, listening, or done with text or an error. */
sealed class ExerciseState {
    data object Loading : ExerciseState()
    data object Idle : ExerciseState()
    data object Disabled : ExerciseState()
    data object Active : ExerciseState()
    data class Error(val message: String) : ExerciseState()
    /** A finished attempt: the recognised [text], and the recognizer's result [code] (0: speech recognised). */
    data class Success(val text: String, val code: Int = 0) : ExerciseState()
}
