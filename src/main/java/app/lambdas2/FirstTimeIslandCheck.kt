/*
 * Reads the island-analytics flag from user settings and, when it is false, tracks the
 * first-time-on-island event and launches FirstTimeIslandSettingCoroutine without waiting.
 */
package app.lambdas2

import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import usersettings.LessonIntroType

class FirstTimeIslandCheck(private val viewModel: LearnViewModelImpl) {

    suspend fun invoke() {
        // first() takes only the current value, and false is the default when the setting was
        // never stored.
        val analyticsSent = viewModel.getUserSettingsRepository()
            .getBoolean(LessonIntroType.FIRST_TIME_ISLAND_ANALYTICS_SENT, false)
            .first()

        // The event is tracked only while the setting says it was not sent yet
        if (!analyticsSent) {
            viewModel.getAnalytics().track(AnalyticsEvent.FirstTimeOnIsland)
            viewModel.viewModelScope.launch {
                FirstTimeIslandSettingCoroutine(viewModel).run()
            }
        }
    }
}
