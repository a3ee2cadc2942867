package app.settings.shared

import action.ActionChannel
import auth.model.AuthButton
import kotlinx.coroutines.flow.StateFlow

/** The settings screens' shared state: the sign-in buttons' logins and the user's consent flags. */
interface SettingsSharedViewModel {
    val actionsChannel: ActionChannel<SettingsEvent>
    val isLoading: StateFlow<Boolean>
    val isTermsAndConditionsAccepted: StateFlow<Boolean>
    val isMarketingConsentAccepted: StateFlow<Boolean>
    val isAnalyticalConsentAccepted: StateFlow<Boolean>

    fun dismissSettings()
    fun isSkipAuthToken(): Boolean
    fun showLoading()
    fun onAuthButtonClicked(model: AuthButton)
    fun onAuthFinished(force: Boolean)
    fun onError(error: Throwable)
}
