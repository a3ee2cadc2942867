/*
 * Applies a loaded skeleton: it stamps the time, publishes the items, and clears the loading flag
 * only after the items are set.
 */
package app.lambdas2

import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import lesson.LessonItem

class ContentSkeletonUpdate(private val viewModel: LearnViewModelImpl) {

    fun invoke(items: List<LessonItem>) {
        viewModel.updateContentSkeletonTimestamp()
        viewModel.getContentSkeleton().value = items
        viewModel.getInternalIsLevelLoading().value = false
    }
}
