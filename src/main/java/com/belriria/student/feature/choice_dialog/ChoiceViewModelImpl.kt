package com.belriria.student.feature.choice_dialog

import action.ActionChannel
import action.createChannel
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import choicedialog.ButtonLoadingState
import choicedialog.ChoiceViewModel
import crash.CrashReporter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import user.repository.UserRepository
import usersettings.UserSettingsRepository

/** An error a choice could not be saved with. */
class ErrorData(val error: Throwable)

/**
 * The consent choice dialog: the primary button accepts marketing and analytics consent, the secondary
 * declines both (see updateConsentUserSettings); a failed save is shown with a retry.
 */
internal class ChoiceViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    val userSettingsRepository: UserSettingsRepository,
) : BaseViewModel(crashlytics, userRepository), ChoiceViewModel {

    private val _choice = MutableStateFlow<ChoiceType?>(ChoiceType.CONSENT)
    override val choice: StateFlow<ChoiceType?> = _choice.asStateFlow()

    val loadingStateFlow = MutableStateFlow(ButtonLoadingState.NOT_LOADING)
    override val buttonLoadingState: StateFlow<ButtonLoadingState> = loadingStateFlow.asStateFlow()

    val events: ActionChannel<StreakAction> = createChannel()

    private var lastError: Throwable? = null

    fun setChoiceType(choiceType: ChoiceType) {
        _choice.value = choiceType
    }

    override fun onPrimaryButtonClick() {
        viewModelScope.launch { updateConsentUserSettings(true, ButtonLoadingState.PRIMARY_BUTTON_LOADING) }
    }

    override fun onSecondaryButtonClick() {
        viewModelScope.launch { updateConsentUserSettings(false, ButtonLoadingState.SECONDARY_BUTTON_LOADING) }
    }

    /** Hands an error of the flow to [onError] and ends the flow. */
    fun <T> Flow<T>.collectWithHandler(onError: suspend (ErrorData) -> Unit): Flow<T> = catch { error ->
        lastError = error
        onError(ErrorData(error))
    }

    /** Shows the failed save with a retry of the same choice. */
    fun handleUpdateConsentError(choice: Boolean, loadingState: ButtonLoadingState) {
        handleError(lastError ?: IllegalStateException("The consent choice was not saved")) {
            viewModelScope.launch { updateConsentUserSettings(choice, loadingState) }
        }
    }
}
