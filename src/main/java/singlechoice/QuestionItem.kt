/*
 * Display-ready question with its answer items and answer column count.
 */
package singlechoice

import app.elviren.AnswerItem
import auth.state.Identifiable

data class QuestionItem(
    override val id: Long,
    val question: String,
    val answers: List<AnswerItem>,
    val answerColumns: Int,
) : Identifiable
