package audio

/**
 * The backend's evaluation of one exercise answer: whether it is right, and for each element of the
 * exercise (a gap, a question, a pair) whether its answer is right, with the solution's answer id or text.
 */
data class AudioInfo(
    val exerciseId: Long,
    val isCorrect: Boolean,
    val items: List<EvaluatedItem> = emptyList(),
) {
    /** A right spoken answer earns the trophy. */
    val hasTrophy: Boolean get() = isCorrect

    data class EvaluatedItem(
        val id: Long,
        val correct: Boolean,
        val answerId: Long? = null,
        val text: String? = null,
    )
}
