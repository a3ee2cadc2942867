/*
 * Holds two in-memory consent flags and combines them into a three-row settings list for the
 * screen. The flags are loaded once from the current user. Switch toggles change only those flags.
 * Nothing is written until onSaveButtonClicked sends both values to the settings repository,
 * copies them into the saved user session and sends Open through the action channel. The loading
 * flag brackets that save flow, and a failed save offers a retry that runs the whole save again.
 */
package app.consent.settings

import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import user.repository.UserRepository
import base.BaseViewModel
import androidx.lifecycle.viewModelScope
import settingslist.SettingsHeader
import settingslist.SettingsItem
import settingslist.SettingsSection
import settingslist.SwitchSettingsItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConsentModeSettingsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val userSettingsRepository: UserSettingsRepository
) : BaseViewModel(crashlytics, userRepository), ConsentModeSettingsViewModel {
    override val actions = ActionChannels.create<StreakAction>(this)
    override val actionChannel: ActionChannel<StreakAction> get() = actions

    private val _isLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val isAnalyticalConsentAccepted = MutableStateFlow(false)
    private val isMarketingConsentAccepted = MutableStateFlow(false)
    /**
     * Rebuilt whenever either flag changes, and empty until the combined flow first emits. For
     * example, Analytical true and Marketing false gives a checked Analytical switch, the menu
     * header, then an unchecked Marketing switch.
     */
    override val items: StateFlow<List<SettingsItem>> = combine(isAnalyticalConsentAccepted, isMarketingConsentAccepted) { analyticalConsent, marketingConsent ->
        listOf(
            SwitchSettingsItem.Analytical(isChecked = analyticalConsent),
            SettingsHeader(SettingsSection.MENU),
            SwitchSettingsItem.Marketing(isChecked = marketingConsent)
        )
    }.stateIn(viewModelScope, sharingStarted(), listOf())

    init {
        viewModelScope.launch {
            // Reads the user's consents once. Later toggles change only these in-memory flows, not
            // storage.
            val user = userRepository.getCurrentUser()
            isAnalyticalConsentAccepted.value = user.isAnalyticalConsentAccepted
            isMarketingConsentAccepted.value = user.isMarketingConsentAccepted
        }
    }

    /**
     * On a StateFlow, first() returns the current value, so the flag is written only when it
     * differs. Any other switch type throws IllegalArgumentException inside the launched
     * coroutine.
     */
    override fun onItemSwitchStateChanged(settingsListItem: SwitchSettingsItem, isChecked: Boolean) {
        viewModelScope.launch {
            when(settingsListItem) {
                is SwitchSettingsItem.Analytical -> if(isAnalyticalConsentAccepted.first() != isChecked) isAnalyticalConsentAccepted.value = isChecked
                is SwitchSettingsItem.Marketing -> if(isMarketingConsentAccepted.first() != isChecked) isMarketingConsentAccepted.value = isChecked
                else -> throw IllegalArgumentException("Setting item ${settingsListItem::class} not handled in ConsentModeSettingsViewModel")
            }
        }
    }

    override fun onSaveButtonClicked() {
        viewModelScope.launch {
            // Snapshots both flags at click time. Toggles made while the save is running are left
            // out of this request and out of the session written below.
            val settings = mapOf(
                Pair(LessonIntroType.ANALYTICAL_CONSENT_ACCEPTED, isAnalyticalConsentAccepted.first()),
                Pair(LessonIntroType.MARKETING_CONSENT_ACCEPTED, isMarketingConsentAccepted.first())
            )
            // Loading is true during the save and reset on completion, success or error. Each
            // emitted result updates the user's consents and sends Open.
            userSettingsRepository.updateSettings(settings)
                .onEach {
                    // Copies the current user with the snapshot values and saves that as the
                    // session, so the local user matches what was sent to the settings repository.
                    userRepository.saveUserSession(userRepository.getCurrentUser().copy(
                        isAnalyticalConsentAccepted = settings.getValue(LessonIntroType.ANALYTICAL_CONSENT_ACCEPTED),
                        isMarketingConsentAccepted = settings.getValue(LessonIntroType.MARKETING_CONSENT_ACCEPTED),
                    ))
                }
                .onStart { _isLoading.value = true }
                .handleErrors {
                    // returns the retry action, which saves again
                    { _: Throwable -> onSaveButtonClicked() }
                }
                .onCompletion { _isLoading.value = false }
                .collectLatest { actions.send(StreakAction.Open) }
        }
    }
}
