/*
 * Wraps the first-time island setting's error handler as a suspend (Throwable) -> Unit. Each
 * invoke builds a new FirstTimeIslandSettingErrorHandler for the view model and hands it the
 * cause.
 */
package handlers

import app.lambdas2.FirstTimeIslandSettingCoroutine
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl

/** The first-time island setting's retry: the update runs again. */
class FirstTimeIslandHandler(
    private val viewModel: LearnViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(cause: Throwable) = FirstTimeIslandSettingCoroutine.FirstTimeIslandSettingErrorHandler(viewModel)(cause)
}
