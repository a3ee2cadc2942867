/*
 * Handles a user with a charged alert: it starts the alert-settings coroutine without waiting,
 * tracks the alert, and then updates the app settings.
 */
package app.lambdas2

import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import com.belriria.student.model.user.User
import kotlinx.coroutines.launch
import settings.AppSettings

class ChargedAlertAction(private val viewModel: LearnViewModelImpl) {

    suspend fun invoke(user: User?) {
        viewModel.viewModelScope.launch {
            ChargeAlertSettingsCoroutine(viewModel).run()
        }
        viewModel.getAnalytics().track(AnalyticsEvent.ChargedAlertShown)
        // Selector 0 copies the settings with isFirstLaunch set to false.
        viewModel.getAppSettingsRepository().update { SwitchFunction(0)(this) as AppSettings }
    }
}
