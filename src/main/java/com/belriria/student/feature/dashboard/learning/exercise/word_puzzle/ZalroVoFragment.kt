package com.belriria.student.feature.dashboard.learning.exercise.word_puzzle

import android.os.Bundle
import android.view.View
import app.elviren.AnswerItem
import app.zalrovo.ZalroVoViewModel
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import diff.ItemDiffCallback
import kotlinx.coroutines.flow.map
import recycler.ItemAdapter

/** Build a word: the word's cells above (a tap on a filled one empties it), the letters below. */
class ZalroVoFragment : ListExerciseFragment<ZalroVoViewModel>() {

    override lateinit var viewModel: ZalroVoViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showTitle(viewModel.userAnswer.map { it.answer.text })
        showItems(R.id.exercise_items, viewModel.word, CELLS, { it.answer.text }, { it.state }) { _, position ->
            viewModel.onSolvingFieldItemClicked(position)
        }
        showItems(R.id.exercise_options, viewModel.letters, CELLS, { it.answer.text }, { it.state }) { letter, _ ->
            viewModel.onLetterClicked(letter.id)
        }
    }

    companion object {
        private const val CELLS = 6

        /** An adapter of the letters: a tap on one puts it into the word. */
        @JvmStatic
        fun createAdapter(fragment: ZalroVoFragment): ItemAdapter<AnswerItem> =
            ItemAdapter(ItemDiffCallback(), { letter -> fragment.viewModel.onLetterClicked(letter.id) })
    }
}
