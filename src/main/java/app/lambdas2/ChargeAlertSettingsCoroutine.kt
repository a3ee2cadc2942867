/*
 * Builds the need-to-send charged alert setting flow with the value false and passes it with a
 * ChargeAlertHandler through the view model's transformFlow. The error handler starts a fresh run
 * in viewModelScope, and the fallback returns false.
 */
package app.lambdas2

import alerts.ChargeAlertHandler
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import usersettings.LessonIntroType
import utils.settingFlow

/**
 * Sets the need-to-send charged alert setting to false.
 */
class ChargeAlertSettingsCoroutine(
    private val viewModel: LearnViewModelImpl,
) {
    suspend fun run() {
        // The empty collect() keeps no values; it runs the transformed flow for its effects and
        // suspends until that flow ends or throws.
        viewModel.transformFlow(
            settingFlow(LessonIntroType.NEED_TO_SEND_CHARGED_ALERT, false, viewModel.settingsRepository),
            ChargeAlertHandler(viewModel, 2)
        )
            .collect()
    }

    class ChargeAlertSettingsErrorHandler(private val viewModel: LearnViewModelImpl) {
        suspend operator fun invoke(cause: Throwable) {
            // This launches instead of awaiting, so invoke returns at once; cause is never read.
            viewModel.viewModelScope.launch {
                ChargeAlertSettingsCoroutine(viewModel).run()
            }
        }
    }

    /**
     * Error fallback for the charge alert update; always answers false.
     */
    class ChargeAlertSettingsFallback {
        @Suppress("UNUSED_PARAMETER")
        suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable): Boolean = false
    }
}
