package com.belriria.student.feature.dashboard.learning.exercise.ralrivan

import android.os.Bundle
import android.view.View
import app.elviren.AnswerState
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import ralrivan.MatchThePairsViewModel
import ralrivan.PairItem
import ralrivan.PairState

/** Match the pairs: each item with its gap above (a tap on a filled one empties it), the answers to put in below. */
class MatchThePairsFragment : ListExerciseFragment<MatchThePairsViewModel>() {

    override lateinit var viewModel: MatchThePairsViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showItems(R.id.exercise_items, viewModel.pairs, 1, ::pairText, { stateOf(it.state) }) { _, position ->
            viewModel.removePair(position)
        }
        showItems(
            R.id.exercise_options, viewModel.selectableOptions, 2, { it.text },
            { if (it.locked) AnswerState.TRANSPARENT else AnswerState.DEFAULT_WHITE },
        ) { answer, _ -> viewModel.selectPair(answer.id) }
    }

    private fun pairText(pair: PairItem) = "${pair.text}  →  ${pair.pairedAnswerText}"

    private fun stateOf(state: PairState) = when (state) {
        PairState.EMPTY -> AnswerState.DEFAULT_WHITE
        PairState.FILLED -> AnswerState.PLACED
        PairState.SELECTED_AND_EMPTY, PairState.SELECTED_AND_FILLED -> AnswerState.SELECTED
        PairState.CORRECT -> AnswerState.CORRECT
        PairState.INCORRECT -> AnswerState.INCORRECT
    }
}
