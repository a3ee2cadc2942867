package feature.classroom.assignments

import action.ActionChannel
import app.stream.StreamSource
import assignment.AssignmentListItem
import assignment.ListItems
import base.BaseView
import com.belriria.student.model.classroom.AssignmentsType
import kotlinx.coroutines.flow.StateFlow

/**
 * A class's assignment list, page by page. The members below the first group are the names
 * AssignmentsFragment calls them by, joined to the view model's own.
 */
interface AssignmentsViewModel : BaseView, StreamSource {
    fun getActions(): ActionChannel<AssignmentsAction>
    fun getAssignmentItems(): StateFlow<List<AssignmentListItem>>
    fun getCanShowOverlayViews(): StateFlow<Boolean?>
    fun updateFilters(assignmentsType: AssignmentsType, classId: String, languageCode: String)
    fun onItemClicked(item: AssignmentListItem)
    fun markLastItemReached()
    fun reset()
    fun setScrolledToBottom(isTop: Boolean)
    fun setListHeightCompletelyFilled(isFilled: Boolean)

    /** The class [groupId] and its tab (exams or homework), in the user's language. */
    fun init(groupId: String, groupName: String, assignmentCodeExam: Boolean)

    fun onAssignmentClicked(item: AssignmentListItem) = onItemClicked(item)

    /** The next page, once the end of the list is reached; nothing while the first page is still coming. */
    fun loadAssignments() {
        if (getAssignmentItems().value != ListItems.empty()) markLastItemReached()
    }

    fun onListScrolled(lastVisiblePosition: Int, childCount: Int, itemCount: Int) {
        setListHeightCompletelyFilled(childCount < itemCount)
        setScrolledToBottom(lastVisiblePosition >= itemCount - 1)
    }
}
