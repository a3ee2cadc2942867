/*
 * Shows the match-the-pairs exercise from its own data-bound layout, which gets the exercise's
 * view model and the player's shared view model. The fragment fills two lists through
 * ListExerciseFragment.showItems. The one-column matches_list shows each item beside its paired
 * answer, and a tap sends its position to removePair. The two-column option grid sends the tapped
 * answer's id to selectPair and draws locked answers transparent.
 */
package com.belriria.student.feature.dashboard.learning.exercise.ralrivan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.MatchThePairsBindingBase
import app.elviren.AnswerState
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import ralrivan.MatchThePairsViewModel
import ralrivan.PairItem
import ralrivan.PairState

/**
 * Match the pairs: the instructions, each item with its gap (a tap on a filled one empties it), and the answers
 * to put in, which take no taps once the pairs are evaluated.
 */
class MatchThePairsFragment : ListExerciseFragment<MatchThePairsViewModel>() {

    override lateinit var viewModel: MatchThePairsViewModel

    /**
     * Replaces the base's exercise_lists layout; viewModel and sharedViewModel must already be
     * set, because the binding reads both here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<MatchThePairsBindingBase>(inflater, R.layout.exercise_match_the_pairs, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setExerciseViewModel(viewModel)
        binding.setQuestionViewModel(sharedViewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showItems(R.id.matches_list, viewModel.pairs, 1, ::pairText, { stateOf(it.state) }) { _, position ->
            viewModel.removePair(position)
        }
        showItems(
            R.id.exercise_options, viewModel.selectableOptions, 2, { it.text },
            { if (it.locked) AnswerState.TRANSPARENT else AnswerState.DEFAULT_WHITE },
        ) { answer, _ -> viewModel.selectPair(answer.id) }
    }

    private fun pairText(pair: PairItem) = "${pair.text}  →  ${pair.pairedAnswerText}"

    /**
     * SELECTED_AND_EMPTY and SELECTED_AND_FILLED both draw as SELECTED, so a selected pair looks
     * the same whether or not it holds an answer.
     */
    private fun stateOf(state: PairState) = when (state) {
        PairState.EMPTY -> AnswerState.DEFAULT_WHITE
        PairState.FILLED -> AnswerState.PLACED
        PairState.SELECTED_AND_EMPTY, PairState.SELECTED_AND_FILLED -> AnswerState.SELECTED
        PairState.CORRECT -> AnswerState.CORRECT
        PairState.INCORRECT -> AnswerState.INCORRECT
    }
}
