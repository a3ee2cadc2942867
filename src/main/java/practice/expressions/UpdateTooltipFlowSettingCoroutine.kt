/*
 * Writes true to the setting that marks the practice components tooltip flow as shown, running the
 * update flow under the view model's error handling.
 */
package practice.expressions

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import settingsupdate.updateSetting
import usersettings.LessonIntroType

class UpdateTooltipFlowSettingCoroutine(private val viewModel: PracticeExpressionsViewModel) {

    suspend fun update() {
        // collect() discards the emitted values and only drives the flow; the lambda relaunches
        // update in viewModelScope.
        viewModel.handleErrors(
            updateSetting(
                LessonIntroType.PRACTICE_COMPONENTS_TOOLTIP_FLOW_SHOWN,
                true,
                viewModel.userSettingsRepository
            )
        ) { viewModel.viewModelScope.launch { update() } }.collect()
    }
}
