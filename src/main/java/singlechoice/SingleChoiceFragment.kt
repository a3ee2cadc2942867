package singlechoice

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import diff.ItemDiffCallback
import recycler.ItemViewHolder
import recycler.bindItems

/**
 * Single and multiple choice: each question with its answers, one answer a question. Several questions are
 * cards of their answer columns ([QuestionCardFactory]); a question alone is a plain row ([QuestionItemFactory]).
 */
class SingleChoiceFragment : ListExerciseFragment<SingleChoiceViewModel>() {

    override lateinit var viewModel: SingleChoiceViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.exercise_items)!!
        val adapter = QuestionsAdapter(QuestionCardFactory(viewLifecycleOwner, viewModel)) { QuestionItemFactory(viewModel, it) }
        list.bindItems(viewLifecycleOwner.lifecycleScope, viewModel.questionItems, adapter, LinearLayoutManager(list.context))
    }

    /** The questions' rows: the view type is a card's answer columns, or [ONLY_QUESTION]. */
    private class QuestionsAdapter(
        private val cards: QuestionCardFactory,
        private val onlyQuestion: (QuestionItem) -> QuestionItemFactory,
    ) : ListAdapter<QuestionItem, ItemViewHolder<*, *>>(ItemDiffCallback()) {

        override fun getItemViewType(position: Int): Int = if (itemCount == 1) ONLY_QUESTION else getItem(position).answerColumns

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*, *> =
            if (viewType == ONLY_QUESTION) onlyQuestion(getItem(0))(parent, viewType) else cards(parent, viewType)

        override fun onBindViewHolder(holder: ItemViewHolder<*, *>, position: Int) = holder.bind(getItem(position))
    }

    private companion object {
        const val ONLY_QUESTION = 0
    }
}
