package singlechoice

import android.os.Bundle
import android.view.View
import app.elviren.AnswerItem
import app.elviren.AnswerState
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import kotlinx.coroutines.flow.map

/** Single and multiple choice: each question, then its answers; one answer a question. */
class SingleChoiceFragment : ListExerciseFragment<SingleChoiceViewModel>() {

    override lateinit var viewModel: SingleChoiceViewModel

    /** A question's line (no answer) or one of its answers. */
    private data class Row(val questionId: Long, val text: String, val answer: AnswerItem?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rows = viewModel.questionItems.map { questions ->
            questions.flatMap { question ->
                listOf(Row(question.id, question.question, null)) + question.answers.map { Row(question.id, it.answer.text, it) }
            }
        }
        showItems(R.id.exercise_items, rows, 1, { it.text }, { it.answer?.state ?: AnswerState.TRANSPARENT }) { row, _ ->
            row.answer?.let { viewModel.onAnswerSelectedForQuestion(row.questionId, it.id) }
        }
    }
}
