package fillthegap

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags an answer card up out of its list: a card let go above the list goes into the active gap, as a tap
 * would put it (the card's click); one let go over the list stays where it was.
 */
class AnswerDragHelper(private val recyclerView: RecyclerView) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val droppedAbove = viewHolder.itemView.top + viewHolder.itemView.translationY < 0
        super.clearView(recyclerView, viewHolder)
        if (droppedAbove) viewHolder.itemView.performClick()
    }
}
