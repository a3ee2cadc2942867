package sollaro

import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.RecyclerCardBinding
import app.elviren.AnswerItem
import diff.ItemDiffCallback
import recycler.ItemAdapter
import singlechoice.QuestionItem
import singlechoice.SingleChoiceViewModel

/**
 * Binds a list row for [kind] (R8 merged such binders into one class): 1 is the only question of a
 * single-choice exercise ([target] its SingleChoiceViewModel, [item] the question), its answers in a plain
 * row; a tap selects the answer for the question.
 */
class ItemBinder(private val kind: Int, private val target: Any?, private val item: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(binding: Any?, boundItem: Any?): Any? {
        when (kind) {
            1 -> {
                val viewModel = target as SingleChoiceViewModel
                // The row is bound again with each new state of the question.
                val question = (boundItem ?: item) as QuestionItem
                val list = (binding as RecyclerCardBinding).list
                @Suppress("UNCHECKED_CAST")
                val adapter = list.adapter as ItemAdapter<AnswerItem>? ?: ItemAdapter(ItemDiffCallback<AnswerItem>(), { answer: AnswerItem ->
                    viewModel.onAnswerSelectedForQuestion(question.id, answer.id)
                }).also {
                    list.layoutManager = GridLayoutManager(list.context, question.answerColumns)
                    list.adapter = it
                }
                adapter.submitList(question.answers)
            }
            else -> throw IllegalArgumentException("Unknown binder kind $kind")
        }
        return Unit
    }
}
