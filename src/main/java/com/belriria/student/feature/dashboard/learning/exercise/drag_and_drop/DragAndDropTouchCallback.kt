/*
 * Reports drags in a RecyclerView to DragAndDropViewModel through ItemTouchHelper. A drag that
 * starts sends DragStarted with the held cell's position, each move over another cell sends
 * ItemMoved(from, to), and the drag's end sends DragEnded. The swipe directions are 0, so onSwiped
 * has nothing to handle.
 */
package com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import draganddrop.DragAndDropViewModel

/** Lets the answer row's words be dragged to another place; the view model hears the drag's start, moves and end. */
class DragAndDropTouchCallback(private val viewModel: DragAndDropViewModel) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.START or ItemTouchHelper.END or ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0,
) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move happened, so the next onMove starts from
        // the target's position.
        viewModel.onDragAndDropEvent(DragAndDropEvent.ItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition))
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewModel.onDragAndDropEvent(DragAndDropEvent.DragStarted(viewHolder.bindingAdapterPosition))
        }
    }

    /**
     * ItemTouchHelper calls clearView once the user lets go and the view has settled, whether the
     * drag was dropped or cancelled, so each drag ends with DragEnded.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewModel.onDragAndDropEvent(DragAndDropEvent.DragEnded)
    }
}
