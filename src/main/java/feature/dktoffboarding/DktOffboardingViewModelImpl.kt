/*
 * Backs an offboarding dialog whose text arrives through setContent and whose two buttons either
 * continue or log the user out, with results reported as events on one action channel. The primary
 * button sends Continue, while the secondary button runs the repository's logout flow and sends
 * Navigate for what it emits. The in-progress flag is shared by both buttons, so neither reacts
 * while a logout is running.
 */
package feature.dktoffboarding

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import user.repository.UserRepository

internal class DktOffboardingViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
) : DialogViewModel, BaseViewModel(crashlytics, userRepository) {

    /**
     * Turned on when the logout flow starts and off only when it fails.
     */
    private val _isLogoutInProgress = MutableStateFlow(false)
    override val isLogoutInProgress: StateFlow<Boolean> = _isLogoutInProgress.asStateFlow()

    val actions: ActionChannel<OffboardingEvent> = ActionChannels.create(this)

    /**
     * Exposes the same channel as actions under the interface's name.
     */
    override val actionEvents: ActionChannel<OffboardingEvent>
        get() = actions

    private val _title = MutableStateFlow<String?>(null)
    override val title: StateFlow<String?> = _title.asStateFlow()

    private val _description = MutableStateFlow<String?>(null)
    override val description: StateFlow<String?> = _description.asStateFlow()

    private val _primaryButtonLabel = MutableStateFlow<String?>(null)
    override val primaryButtonLabel: StateFlow<String?> = _primaryButtonLabel.asStateFlow()

    private val _secondaryButtonLabel = MutableStateFlow<String?>(null)
    override val secondaryButtonLabel: StateFlow<String?> = _secondaryButtonLabel.asStateFlow()

    override fun setContent(
        title: String,
        description: String,
        primaryButtonLabel: String,
        secondaryButtonLabel: String,
    ) {
        _title.value = title
        _description.value = description
        _primaryButtonLabel.value = primaryButtonLabel
        _secondaryButtonLabel.value = secondaryButtonLabel
    }

    override fun onPrimaryButtonClicked() {
        viewModelScope.launch {
            // first() reads the current flag value, so a tap during a running logout is ignored.
            if (isLogoutInProgress.first()) return@launch

            actions.send(OffboardingEvent.Continue)
        }
    }

    override fun onSecondaryButtonClicked() {
        viewModelScope.launch {
            if (isLogoutInProgress.first()) return@launch

            userRepository.logout()
                .onStart { _isLogoutInProgress.value = true }
                .handleErrors {
                // Clearing the flag on failure lets both buttons respond again.
                onError {
                    _isLogoutInProgress.value = false
                    true
                }
                // Retrying the error restarts the logout
                onRetry { onSecondaryButtonClicked() }
            }.collectLatest {
                // A Navigate event is sent for each value the logout flow emits.
                actions.send(OffboardingEvent.Navigate)
            }
        }
    }
}
