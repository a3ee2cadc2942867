/*
 * Turns the word-ordering exercise's two grids into DragAndDropViewModel events. A tap on an
 * answer cell sends ItemRemoved with the cell's position, and a tap on a source word sends
 * OptionAdded with its position. The view model owns both lists, and the fragment only draws what
 * their flows emit.
 */
package com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop

import android.os.Bundle
import android.view.View
import app.elviren.AnswerState
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import draganddrop.DragAndDropViewModel
import exercise.ItemKind

/** Put the words in order: the answer row above (a tap takes a word back), the words below (a tap adds one). */
class DragAndDropFragment : ListExerciseFragment<DragAndDropViewModel>() {

    override lateinit var viewModel: DragAndDropViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs first because the base wires the check button and verdict, and showItems needs the
        // inflated view.
        super.onViewCreated(view, savedInstanceState)
        showItems(R.id.exercise_items, viewModel.itemsInSolvingField, WORDS, { it.label }, { stateOf(it.kind) }) { _, position ->
            viewModel.onDragAndDropEvent(DragAndDropEvent.ItemRemoved(position))
        }
        // A source word that is already selected keeps its cell but is drawn transparent, so the
        // grid of options keeps its shape.
        showItems(
            R.id.exercise_options, viewModel.dragOptions, WORDS, { it.label },
            { if (it.selected) AnswerState.TRANSPARENT else AnswerState.DEFAULT_WHITE },
        ) { _, position -> viewModel.onDragAndDropEvent(DragAndDropEvent.OptionAdded(position)) }
    }

    private fun stateOf(kind: ItemKind) = when (kind) {
        ItemKind.ITEM -> AnswerState.PLACED
        ItemKind.PLACEHOLDER -> AnswerState.PLACEHOLDER
        ItemKind.CORRECT -> AnswerState.CORRECT
        ItemKind.INCORRECT -> AnswerState.INCORRECT
    }

    private companion object {
        const val WORDS = 4
    }
}
