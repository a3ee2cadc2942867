package app.courseselection

import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.StateFlow

/** The course-selection sheet: the user's course, its buttons and the drag handle. */
interface CourseSelectionViewModel {
    fun getUser(): StateFlow<User?>
    fun getDragHandleVisible(): StateFlow<Boolean>
    fun getPlacementTestButtonVisible(): StateFlow<Boolean>
    fun getContinueButtonLoading(): StateFlow<Boolean>
    fun onContinueButtonClicked()
    fun onSolvePlacementTestButtonClicked()
}
