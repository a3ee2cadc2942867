package practice.lessons

import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.user.LevelNameDetails
import kotlinx.coroutines.flow.StateFlow
import learn.LearnUiState
import mvi.MviViewModel

/** A practice lesson list (grammar or conversation) of the user's level. */
interface PracticeLessonsViewModel : BaseView, MviViewModel<PracticeLessonsAction> {
    val levelContentItems: StateFlow<List<LearnUiState>>
    /** Whether the timer and other overlays may show over the list; null until known. */
    val canShowOverlayViews: StateFlow<Boolean?>

    fun setScreenType(type: PracticeLessonsType)
    fun setLevel(levelNameDetails: LevelNameDetails)
    fun onStart()
    fun onStop()
    fun onItemClicked(item: LearnUiState)
    fun onSearchIconClicked()
    fun setScrolledToBottom(isScrolledToBottom: Boolean)
    fun setListHeightCompletelyFilled(isCompletelyFilled: Boolean)
}

sealed class PracticeLessonsAction {
    data class ShowLevelDetails(val levelNameDetails: LevelNameDetails) : PracticeLessonsAction()
    data class ShowSales(val mode: SalesMode) : PracticeLessonsAction()
    data class OpenLesson(val lessonArguments: LessonArguments) : PracticeLessonsAction()
    /** Opens the search of the list's type. */
    data class ScreenTypeChanged(val type: PracticeLessonsType) : PracticeLessonsAction()
}
