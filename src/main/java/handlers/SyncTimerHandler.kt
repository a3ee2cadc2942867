package handlers

import app.lambdas2.SyncTimerCoroutine
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl

/** The learning timer sync's retry: the sync runs again. */
class SyncTimerHandler(
    private val viewModel: LearnViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(cause: Throwable) = SyncTimerCoroutine.SyncTimerErrorHandler(viewModel)(cause)
}
