/*
 * Shows the Learn rows as plain TextViews. The whole list is replaced through items, each row's
 * text is chosen from its state, and a tap hands the row's state to onItem.
 */
package com.belriria.student.feature.dashboard.learn

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import learn.LearnUiState

/** The Learn list: the level's title, its sections and lessons (with the user's progress), and the free-time row; a tap goes to [onItem]. */
class LearnAdapter(private val onItem: (LearnUiState) -> Unit) : RecyclerView.Adapter<LearnAdapter.Holder>() {

    var items: List<LearnUiState> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = items.size

    /**
     * There is one view type: every row is the same TextView, at least the row height tall.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(parent.context).apply { minHeight = resources.getDimensionPixelSize(R.dimen.learn_row_height) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val resources = holder.text.resources
        // Any state not listed here shows an empty row.
        holder.text.text = when (item) {
            is LearnUiState.LevelTitle -> item.title
            is LearnUiState.SectionHeader -> item.title
            is LearnUiState.LessonItem -> when {
                // A lock wins over progress: a locked lesson shows the locked text even when it
                // has progress.
                item.isLocked -> resources.getString(R.string.learn_lesson_locked, item.title)
                // Progress shows only above 0. Example: an unlocked lesson with progress 0 shows
                // just its title.
                item.progress > 0 -> resources.getString(R.string.learn_lesson_progress, item.title, item.progress)
                else -> item.title
            }
            is LearnUiState.TimerItem -> resources.getString(R.string.learn_free_time)
            else -> ""
        }
        // The listener is set on every bind, so a recycled row reports the item it currently
        // shows.
        holder.text.setOnClickListener { onItem(item) }
    }
}
