/*
 * Builds the first-time island analytics setting flow with the value true and passes it with a
 * FirstTimeIslandHandler through the view model's transformFlow, then collects the result for its
 * effects. The nested error handler starts a fresh run in viewModelScope.
 */
package app.lambdas2

import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import handlers.FirstTimeIslandHandler
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import usersettings.LessonIntroType
import utils.settingFlow

/**
 * Sets the first-time island analytics setting to true.
 */
class FirstTimeIslandSettingCoroutine(
    private val viewModel: LearnViewModelImpl,
) {
    suspend fun run() {
        viewModel.transformFlow(
            settingFlow(LessonIntroType.FIRST_TIME_ISLAND_ANALYTICS_SENT, true, viewModel.settingsRepository),
            FirstTimeIslandHandler(viewModel, 1)
        )
            .collect()
    }

    class FirstTimeIslandSettingErrorHandler(private val viewModel: LearnViewModelImpl) {
        suspend operator fun invoke(cause: Throwable) {
            viewModel.viewModelScope.launch {
                // Each restart makes a new coroutine object around the same view model.
                FirstTimeIslandSettingCoroutine(viewModel).run()
            }
        }
    }
}
