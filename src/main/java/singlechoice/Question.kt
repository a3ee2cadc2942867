/*
 * Holds one question's id, text and its list of potential answers.
 */
package singlechoice

import exercise.answer.PotentialAnswer as Answer

data class Question(
    val id: Long,
    val question: String,
    val answers: List<Answer>,
)
