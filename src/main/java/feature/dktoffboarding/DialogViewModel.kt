package feature.dktoffboarding

import action.ActionChannel
import kotlinx.coroutines.flow.StateFlow

/** A dialog with a title, a description and two buttons (the DKT offboarding dialog). */
interface DialogViewModel {
    val isLogoutInProgress: StateFlow<Boolean>
    val actionEvents: ActionChannel<OffboardingEvent>
    val title: StateFlow<String?>
    val description: StateFlow<String?>
    val primaryButtonLabel: StateFlow<String?>
    val secondaryButtonLabel: StateFlow<String?>
    fun setContent(title: String, description: String, primaryButtonLabel: String, secondaryButtonLabel: String)
    fun onPrimaryButtonClicked()
    fun onSecondaryButtonClicked()
}

/** What the DKT offboarding dialog does next: go on as the DKT user, or (logged out) back to the start. */
sealed class OffboardingEvent {
    data object Continue : OffboardingEvent()
    data object Navigate : OffboardingEvent()
}
