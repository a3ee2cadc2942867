package exercise.answer

/** One answer an exercise offers (a word, a letter, a picture's caption); locked once it is used up. */
data class PotentialAnswer(
    val text: String,
    val id: Long,
    val locked: Boolean = false,
)
