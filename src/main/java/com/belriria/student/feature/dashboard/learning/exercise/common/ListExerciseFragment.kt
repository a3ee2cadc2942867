package com.belriria.student.feature.dashboard.learning.exercise.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.elviren.AnswerState
import com.belriria.student.R
import decoration.GridSpacingItemDecoration
import diff.ItemDiffCallback
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.Flow
import recycler.ItemAdapter
import recycler.addDecoration
import recycler.bindItems
import viewlifecycle.repeatOnViewLifecycle

/**
 * An exercise screen of a title and two lists of tappable cells (`exercise_items` above,
 * `exercise_options` below), with the check button and the verdict of [BaseExerciseFragment].
 */
abstract class ListExerciseFragment<VM : ExerciseViewModel<*, *>> : BaseExerciseFragment<VM>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.exercise_lists, container, false)

    /** Shows each text of [title] over the lists. */
    protected fun showTitle(title: Flow<String?>) {
        val view = requireView().findViewById<TextView>(R.id.exercise_title)!!
        repeatOnViewLifecycle { title.collect { view.text = it } }
    }

    /** Shows [items] in the list [listId], [columns] cells a row, coloured by [state]; a tap gives [onClick] the item and its position. */
    protected fun <T : Any> showItems(
        listId: Int,
        items: Flow<List<T>>,
        columns: Int,
        text: (T) -> CharSequence,
        state: (T) -> AnswerState,
        onClick: (item: T, position: Int) -> Unit,
    ) {
        val list = requireView().findViewById<RecyclerView>(listId)!!
        lateinit var adapter: ItemAdapter<T>
        adapter = ItemAdapter(ItemDiffCallback(), { item -> onClick(item, adapter.clickedPosition) }, text, state)
        list.bindItems(viewLifecycleOwner.lifecycleScope, items, adapter, GridLayoutManager(list.context, columns))
        list.addDecoration(GridSpacingItemDecoration(columns))
    }
}
