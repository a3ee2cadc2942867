package app.loading

import androidx.lifecycle.viewModelScope
import app.search.lessons.LevelContentsCollector
import app.search.lessons.SearchLessonsViewModelImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import lesson.LessonItem

/** The search's page handler: collects each page the pager hands over into the view model's list. */
class LoadingResultHandler(
    private val viewModel: SearchLessonsViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (Flow<List<LessonItem>>) -> Unit {
    override fun invoke(page: Flow<List<LessonItem>>) {
        viewModel.viewModelScope.launch { LevelContentsCollector(viewModel, page).collect() }
    }
}
