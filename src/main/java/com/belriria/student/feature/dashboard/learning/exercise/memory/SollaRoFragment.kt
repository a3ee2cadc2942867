package com.belriria.student.feature.dashboard.learning.exercise.memory

import android.os.Bundle
import android.view.View
import app.elviren.AnswerState
import com.belriria.student.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import kotlinx.coroutines.flow.map
import sollaro.ListViewModel
import sollaro.MemoryCard
import sollaro.MemoryCardState
import viewlifecycle.repeatOnViewLifecycle

/**
 * The memory game: the cards in a grid, face up (a found pair turns green, a wrong one red until it turns
 * back), and the found pairs below. The game evaluates itself once every pair is found.
 */
class SollaRoFragment : ListExerciseFragment<ListViewModel>() {

    override lateinit var viewModel: ListViewModel

    /** Loads the cards' pictures. */
    val requestManager: RequestManager by lazy { Glide.with(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showItems(R.id.exercise_items, viewModel.memoryCards, 2, ::cardText, { stateOf(it.state) }) { _, position ->
            viewModel.selectCardPosition(position)
        }
        showItems(
            R.id.exercise_options, viewModel.solutionItems.map { items -> items.map { "${it.firstPartText} = ${it.secondPartText.orEmpty()}" } },
            1, { it }, { AnswerState.CORRECT },
        ) { _, _ -> }
        // A card's animation has no frames here: it ends as soon as it is there.
        repeatOnViewLifecycle {
            viewModel.cardAnimationsByPosition.collect { animations -> animations.values.forEach(viewModel::clearAnimation) }
        }
    }

    /** The game is over: the cards go and the found pairs stay. */
    fun showSolution() {
        requireView().requireViewById<View>(R.id.exercise_items).visibility = View.GONE
    }

    private fun cardText(card: MemoryCard) = if (card.state == MemoryCardState.PLACEHOLDER) "" else card.item.text.orEmpty()

    private fun stateOf(state: MemoryCardState) = when (state) {
        MemoryCardState.IDLE_FIRST_PART, MemoryCardState.IDLE_SECOND_PART -> AnswerState.DEFAULT_WHITE
        MemoryCardState.SELECTED -> AnswerState.SELECTED
        MemoryCardState.CORRECT -> AnswerState.CORRECT
        MemoryCardState.INCORRECT -> AnswerState.INCORRECT
        MemoryCardState.PLACEHOLDER -> AnswerState.TRANSPARENT
    }
}
