package com.belriria.student.feature.classroom.assignments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import assignment.AssignmentListItem
import feature.classroom.assignments.AssignmentsAction
import feature.classroom.assignments.AssignmentsViewModel
import kotlinx.coroutines.flow.StateFlow
import label.AssignmentLabel
import list.ItemViewBinder

/** The class's screen, which opens what the assignment list asks for (a lesson, the sales page). */
interface AssignmentsHost {
    fun openAssignmentLesson(action: AssignmentsAction.OpenLesson)
    fun showSales(action: AssignmentsAction.ShowSales)
}

/** The rows the list shows, by the name the fragment reads them. */
val AssignmentsViewModel.assignments: StateFlow<List<AssignmentListItem>> get() = getAssignmentItems()

/** Hands the list's actions to the host screen while the fragment is started; a reload scrolls to the top. */
suspend fun AssignmentsViewModel.observeAssignmentEvents(fragment: AssignmentsFragment) {
    getActions().collect { action ->
        val host = fragment.activity as? AssignmentsHost
        when (action) {
            is AssignmentsAction.OpenLesson -> host?.openAssignmentLesson(action)
            is AssignmentsAction.ShowSales -> host?.showSales(action)
            AssignmentsAction.ReloadAction -> fragment.binding.recyclerView.scrollToPosition(0)
            AssignmentsAction.ShowLoadingOverlayAction -> Unit
        }
    }
}

/** Tells the view model whether the list fills the screen and is scrolled to its end, as rows change. */
suspend fun AssignmentsViewModel.observeAssignmentsLoading(fragment: AssignmentsFragment) {
    getAssignmentItems().collect {
        val list = fragment.binding.recyclerView
        list.post {
            val manager = list.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return@post
            val last = manager.findLastVisibleItemPosition()
            onListScrolled(last, manager.childCount, manager.itemCount)
            // A list that ends on screen asks for its next page without a scroll.
            if (manager.itemCount > 0 && last >= manager.itemCount - 1) loadAssignments()
        }
    }
}

class AssignmentsDiffCallback : DiffUtil.ItemCallback<AssignmentListItem>() {
    override fun areItemsTheSame(oldItem: AssignmentListItem, newItem: AssignmentListItem) =
        oldItem::class == newItem::class && oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: AssignmentListItem, newItem: AssignmentListItem) = oldItem == newItem
}

/** Draws a row: an assignment's title with its tags, or a lesson with its result or lock. */
object AssignmentRowBinder : ItemViewBinder<AssignmentListItem> {
    override fun create(parent: ViewGroup, viewType: Int): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    }

    override fun bind(view: View, item: AssignmentListItem) {
        (view as TextView).text = when (item) {
            is AssignmentListItem.AssignmentHeader -> listOfNotNull(item.title, label(item.typeLabel), label(item.statusLabel)).joinToString(" · ")
            is AssignmentListItem.AssignmentItem -> item.title + when {
                item.lockedContent -> " 🔒"
                item.score != null -> " ${item.score}%"
                else -> ""
            }
            AssignmentListItem.Empty -> view.context.getString(com.belriria.student.R.string.assignments_empty)
            AssignmentListItem.Loading -> "…"
        }
    }

    private fun label(label: AssignmentLabel): String = when (label) {
        AssignmentLabel.Mandatory -> "mandatory"
        AssignmentLabel.Optional -> "optional"
        is AssignmentLabel.Pending -> "due ${label.date}"
        is AssignmentLabel.LateSubmitted -> "submitted late ${label.date}"
        AssignmentLabel.Solved -> "solved"
        AssignmentLabel.Missed -> "missed"
    }
}
