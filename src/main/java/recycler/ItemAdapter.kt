/*
 * Binds each item into a tappable text cell whose background colour follows the item's AnswerState
 * through colorOf, and hands taps to onItemClicked. onBindViewHolder reads the text and state
 * through the constructor's two lambdas, so any T works when both are given; the defaults cast the
 * item to AnswerItem and fail for any other type. A tap stores the row's current position in
 * clickedPosition before the callback runs.
 */
package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import mvvm.MVVMListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.elviren.AnswerItem
import app.elviren.AnswerState
import com.belriria.student.R

/**
 * A list of tappable text cells: each item's text, coloured by its state (selected, right, wrong), and
 * [onItemClicked] on a tap (while [enabledState]). [text] and [state] read the item; by default an [AnswerItem]'s.
 */
class ItemAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClicked: (T) -> Unit,
    private val text: (T) -> CharSequence = { (it as AnswerItem).answer.text },
    private val state: (T) -> AnswerState = { (it as AnswerItem).state },
) : MVVMListAdapter<T, ItemAdapter.Holder>(diffCallback) {

    /** The position of the item last tapped. */
    var clickedPosition = RecyclerView.NO_POSITION
        // Only the click listener writes it, so it stays NO_POSITION until the first accepted tap.
        private set

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item_answer layout must hold a TextView with id item_text, or creating the holder
         * fails.
         */
        val textView: TextView = view.findViewById<TextView>(R.id.item_text)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.textView.text = text(item)
        holder.textView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, colorOf(state(item))))
        holder.itemView.setOnClickListener {
            if (!enabledState) return@setOnClickListener
            // The position is read at tap time rather than captured at bind time, because rows can
            // move after binding; it is NO_POSITION once the row's item has left the adapter.
            val tappedPosition = holder.bindingAdapterPosition
            if (tappedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Set before the callback, so onItemClicked can already read the tapped position.
            clickedPosition = tappedPosition
            onItemClicked(getItem(clickedPosition))
        }
    }

    companion object {
        /**
         * The when is exhaustive, so any new AnswerState must be given a colour resource here.
         */
        fun colorOf(state: AnswerState): Int = when (state) {
            AnswerState.CORRECT -> R.color.exercise_answer_correct
            AnswerState.INCORRECT -> R.color.exercise_answer_incorrect
            AnswerState.SELECTED, AnswerState.DASH_SELECTED, AnswerState.PLACED -> R.color.exercise_answer_selected
            AnswerState.PLACEHOLDER, AnswerState.TRANSPARENT -> R.color.exercise_answer_empty
            AnswerState.DEFAULT_WHITE -> R.color.exercise_answer_default
        }
    }
}
