package alerts

import app.lambdas2.ChargeAlertSettingsCoroutine
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl

/** The charged alert setting's retry: the update runs again. */
class ChargeAlertHandler(
    private val viewModel: LearnViewModelImpl,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(cause: Throwable) = ChargeAlertSettingsCoroutine.ChargeAlertSettingsErrorHandler(viewModel)(cause)
}
