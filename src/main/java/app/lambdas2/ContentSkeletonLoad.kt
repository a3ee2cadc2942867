/*
 * Loads the current level's lesson skeleton: it resets the level state, asks the content
 * repository for that level's skeleton, and passes each emitted list to ContentSkeletonUpdate.
 */
package app.lambdas2

import callbacks.ViewModelCallback
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.flow.collectLatest

class ContentSkeletonLoad(private val viewModel: LearnViewModelImpl) {

    suspend fun invoke() {
        viewModel.resetLevelState()
        val contentRepository = viewModel.getContentRepository()
        val currentLevel = viewModel.fetchCurrentLevel()
        // Errors from the skeleton flow go through withErrorHandling, and collectLatest drops an
        // unfinished update when a newer list arrives.
        viewModel.withErrorHandling(
            contentRepository.getSkeleton(currentLevel),
            ViewModelCallback(viewModel, 2)
        ).collectLatest { items ->
            ContentSkeletonUpdate(viewModel).invoke(items)
        }
    }
}
