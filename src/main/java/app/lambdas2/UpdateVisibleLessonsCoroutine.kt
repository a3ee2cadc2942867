/*
 * Finds lessons in the visible slice of the content skeleton that have no progress entry and asks
 * the view model to load progress for only those. It suspends until a progress snapshot and a
 * non-empty skeleton are available.
 */
package app.lambdas2

import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import lesson.LessonItem as LearnItem

class UpdateVisibleLessonsCoroutine(
    private val viewModel: LearnViewModelImpl
) {

    suspend fun run() {
        val lessonDataById = viewModel.getLessonsProgress().first()

        viewModel.getContentSkeleton()
            .filterNotNull()
            .filter { items ->
                items.isNotEmpty()
            }
            .map {
                // The slice is inclusive and its end is clamped to the last index, so a window of
                // 5..20 on a 12-item list becomes 5..11.
                it.slice(
                    IntRange(
                        viewModel.getIndexFromLoadItems(),
                        minOf(viewModel.getIndexToLoadItems(), it.lastIndex)
                    )
                )
            }
            .map { items -> items.filterIsInstance<LearnItem.Lesson>().map { it.lessonId } }
            .first()
            .filter { !lessonDataById.containsKey(it) }
            .let {
                // The call is skipped when every visible lesson already has progress.
                if (it.isNotEmpty()) {
                    viewModel.loadLessonProgress(it)
                }
            }
    }
}
