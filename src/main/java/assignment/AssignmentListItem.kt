/*
 * Models each row of the assignment list as a sealed set of row types that all carry a Long id,
 * and provides the skeleton rows shown before data arrives. The fixed rows use distinct negative
 * ids: -1 for Empty, -2 for Loading, and -10 to -13 for the skeleton built in ListItems.
 */
package assignment

import completion.CompletionState
import connector.ConnectorVisibility
import label.AssignmentLabel
import com.belriria.student.model.core.LessonType
import lock.LockState

/** The rows of a class's assignment list: each assignment's header, then its lessons. */
sealed class AssignmentListItem {
    /**
     * Every row type must supply an id; the fixed rows below keep theirs negative and distinct
     * from one another.
     */
    abstract val id: Long

    data class AssignmentHeader(
        override val id: Long,
        val title: String,
        val description: String?,
        val typeLabel: AssignmentLabel,
        val statusLabel: AssignmentLabel,
        val isPlaceholder: Boolean,
    ) : AssignmentListItem()

    data class AssignmentItem(
        val isPlaceholder: Boolean,
        override val id: Long,
        val title: String,
        val description: String?,
        val type: LessonType,
        val completionState: CompletionState,
        val lockedContent: Boolean,
        val connectorVisibility: ConnectorVisibility,
        /** The result in percent; null while the lesson is not done. */
        val score: Int?,
        val assignmentId: String,
    ) : AssignmentListItem()

    data object Empty : AssignmentListItem() {
        override val id: Long = -1
    }

    data object Loading : AssignmentListItem() {
        override val id: Long = -2
    }
}

object ListItems {
    /**
     * Built once: a header with id -10, then indices 1..3 give lessons with ids -10L - index, that
     * is -11, -12 and -13. All of them are flagged as placeholders, have empty text and no score,
     * and use the first LessonType, so empty() returns this same list on every call.
     */
    private val placeholders: List<AssignmentListItem> = listOf(
        AssignmentListItem.AssignmentHeader(-10, "", null, AssignmentLabel.Mandatory, AssignmentLabel.Solved, true),
    ) + (1..3).map { index ->
        AssignmentListItem.AssignmentItem(
            true, -10L - index, "", null, LessonType.entries.first(), CompletionState.NOT_COMPLETED, false,
            ConnectorVisibility.SHOW_NONE, null, "",
        )
    }

    /** The skeleton list shown while the first page loads. */
    fun empty(): List<AssignmentListItem> = placeholders
}
