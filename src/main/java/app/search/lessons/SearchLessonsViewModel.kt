/*
 * The search screen's contract: state flows the view observes (screen type, editable search text,
 * timer visibility, found lessons as LearnUiState rows), calls for its user and scroll events, and
 * one-shot SearchLessonsAction values delivered through MviViewModel.
 */
package app.search.lessons

import app.stream.StreamSource
import app.stream.TimerVisibility
import base.BaseView
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import learn.LearnUiState
import mvi.MviViewModel

/** The practice-lesson search: the typed text, the found lessons page by page, and the timer. */
interface SearchLessonsViewModel : BaseView, StreamSource, MviViewModel<SearchLessonsAction> {
    val practiceLessonType: StateFlow<PracticeLessonsType?>
    /**
     * Mutable, so the view writes typed text straight into it; clearSearchText is the call that
     * empties it.
     */
    val searchText: MutableStateFlow<String>
    val timerVisibility: StateFlow<TimerVisibility>
    val listItems: StateFlow<List<LearnUiState>>

    fun setScreenType(lessonsType: PracticeLessonsType)
    fun clearSearchText()
    /**
     * Loads a further page only when the current one has finished loading, per its name;
     * clearAndReload starts the list over instead.
     */
    fun loadNextPageIfLoaded()
    fun clearAndReload()
    fun setScrolledToBottom(value: Boolean)
    fun setListHeightCompletelyFilled(value: Boolean)
    fun onItemClicked(item: LearnUiState)
    fun onBackClicked()
    fun onRetryClicked()
    fun onTimerClicked()
}

/**
 * One-shot requests to the view: leave, retry, open the sales page in a given mode, or open a
 * lesson with its arguments.
 */
sealed class SearchLessonsAction {
    data object Back : SearchLessonsAction()
    data object Retry : SearchLessonsAction()
    data class ShowSales(val mode: SalesMode) : SearchLessonsAction()
    data class OpenLesson(val lessonArguments: LessonArguments) : SearchLessonsAction()
}
