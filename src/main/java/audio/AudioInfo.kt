package audio

/**
 * The backend's evaluation of one exercise answer: whether it is right, and for each element of the
 * exercise (a gap, a question, a pair) whether its answer is right, with the solution's answer id or text.
 * The shared view model's dialogs hold it, and a screen with a HUD reads it as a [dialog.AudioInfo]: the
 * evaluation carries no right-answer text, note, description, details or online state.
 */
data class AudioInfo(
    val exerciseId: Long,
    val isCorrect: Boolean,
    val items: List<EvaluatedItem> = emptyList(),
) : dialog.AudioInfo {
    override fun isOnline(): Boolean = false
    override fun isSuccessful(): Boolean = isCorrect
    override fun target(): String? = null
    override fun note(): String? = null
    override fun description(): String? = null
    override fun details(): String? = null
    override fun items(): List<EvaluatedItem> = items

    /** A right spoken answer earns the trophy. */
    val hasTrophy: Boolean get() = isCorrect

    data class EvaluatedItem(
        val id: Long,
        val correct: Boolean,
        val answerId: Long? = null,
        val text: String? = null,
    )
}
