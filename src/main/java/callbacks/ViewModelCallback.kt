package callbacks

import app.lambdas2.ContentSkeletonErrorHandler
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl

/** Gives the Learn skeleton load's error handler, which loads the skeleton again. */
class ViewModelCallback(
    private val viewModel: LearnViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : () -> suspend (Throwable) -> Unit {
    override fun invoke(): suspend (Throwable) -> Unit = ContentSkeletonErrorHandler(viewModel)::invoke
}
