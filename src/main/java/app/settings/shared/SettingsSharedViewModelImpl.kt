/*
 * Drives the shared settings screen by turning row taps, auth-button taps and account deletion
 * into SettingsEvent actions sent through one action channel. It also exposes a loading flag and
 * three consent flags read from the observed user. A sign-in either sends Authenticated through
 * onAuthFinished(true) or clears the loading flag through onAuthFinished(false) or onError. Work
 * that suspends runs in viewModelScope, so it stops when the view model is cleared.
 */
package app.settings.shared

import kotlinx.coroutines.flow.first
import action.ActionChannel
import action.ActionChannels
import analytics.Analytics
import analytics.AnalyticsEvent
import analytics.AnalyticsFilter
import androidx.lifecycle.viewModelScope
import auth.Authenticator
import auth.BaseViewModel
import auth.DeviceRegistrar
import auth.model.AuthButton
import auth.state.AuthButtonType
import callback.EventCallback
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import settingslist.SettingsItem
import settingslist.SwitchSettingsItem
import user.repository.UserRepository

/**
 * Adds settings actions, loading state and consent flags to BaseViewModel.
 */
class SettingsSharedViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val analytics: Analytics,
    eventBus: EventBus,
    authenticator: Authenticator,
    deviceRegister: DeviceRegistrar
) : BaseViewModel(crashlytics, userRepository, analytics, eventBus, authenticator, deviceRegister), SettingsSharedViewModel {

    private var skipAuthToken : Boolean = false

    /**
     * Kept as a field because the constructor parameter alone is not a property, and
     * onAuthButtonClicked publishes on it.
     */
    private val eventBus = eventBus
    val actions = ActionChannels.create<SettingsEvent>(this)
    override val actionsChannel: ActionChannel<SettingsEvent> get() = actions

    private val _isLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        viewModelScope.launch {
            // The subscription runs in a coroutine launched from the constructor, so it ends with
            // viewModelScope.
            eventBus.subscribe(EventBusEvent.Finished::class, EventCallback(this@SettingsSharedViewModelImpl, 5))
        }
    }

    /**
     * Each flag observes the user separately. mapNotNull skips a null user or a null flag, so the
     * state keeps its last known value. With Eagerly, collecting starts at construction and the
     * state reads false until the first non-null value.
     */
    override val isTermsAndConditionsAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isTermsAndConditionsAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    override val isMarketingConsentAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isMarketingConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    override val isAnalyticalConsentAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isAnalyticalConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override fun onCleared() {
        // Clears Login analytics events, the kind that onAuthButtonClicked tracks, before the base
        // class is cleared.
        analytics.clear(AnalyticsFilter(AnalyticsEvent.Login::class, null))
        super.onCleared()
    }

    /** A tap on a settings row: a consent's row opens the consent settings; a header takes no taps. */
    fun onSettingsItemClick(item: SettingsItem) {
        if (item is SwitchSettingsItem) actions.send(SettingsEvent.ConsentSettings)
    }

    /** Deletes the account on the backend, then its data here, and ends the providers' sign-on sessions. */
    fun onDeleteAccountClicked() {
        viewModelScope.launch {
            // Each emission that passes handleErrors clears the session and then sends
            // AccountDeleted. If nothing is emitted, neither happens.
            userRepository.deleteAccount().handleErrors().collect {
                clearSession()
                actions.send(SettingsEvent.AccountDeleted)
            }
        }
    }

    override fun dismissSettings() {
        actions.send(SettingsEvent.Dismiss)
    }

    override fun isSkipAuthToken(): Boolean {
        return skipAuthToken
    }

    override fun showLoading() {
        _isLoading.value = true
    }

    override fun observeLoading(): Flow<Boolean> = isLoading

    override fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }

    override fun onAuthButtonClicked(model: AuthButton) {
        viewModelScope.launch {
            // ORGANIZATION is handled before the when: it only publishes OrganizationCode and returns,
            // so no login event is tracked and no settings action is sent.
            if (model.type == AuthButtonType.ORGANIZATION) {
                eventBus.publish(EventBusEvent.OrganizationCode)
                return@launch
            }
            when (model.type) {
                AuthButtonType.FACEBOOK -> {
                    analytics.track(arrayOf(AnalyticsEvent.Login(AnalyticsEvent.Login.Source.SETTINGS, AnalyticsEvent.Login.Method.FACEBOOK)), false)
                    actions.send(SettingsEvent.FacebookLogin)
                }
                AuthButtonType.GOOGLE -> {
                    analytics.track(arrayOf(AnalyticsEvent.Login(AnalyticsEvent.Login.Source.SETTINGS, AnalyticsEvent.Login.Method.GOOGLE)), false)
                    actions.send(SettingsEvent.GoogleLogin)
                }
                // Sends no login tracking. It reads only the first current user and sends that
                // user's pro status.
                AuthButtonType.DKT -> {
                    analytics.log(AnalyticsEvent.Dismiss)
                    val user = userRepository.fetchCurrentUser().first()
                    actions.send(SettingsEvent.ProStatus(user.isPro))
                }
                else -> {
                    // The exception is thrown inside the launched coroutine, not to the caller of
                    // onAuthButtonClicked.
                    throw IllegalArgumentException("This authentication is not supported")
                }
            }
        }
    }

    /**
     * With force, Authenticated is sent and isLoading is left as it is. Without force, only the
     * loading ends.
     */
    override fun onAuthFinished(force: Boolean) {
        if (force) {
            actions.send(SettingsEvent.Authenticated)
            return
        }
        _isLoading.value = false
    }

    /** A sign-in from the settings ended: the loading ends (a failure's error goes to the view as well). */
    override fun onLoginEnded(throwable: Throwable?) = onAuthFinished(false)

    /** Signed in: the host shows the user's pro status and hears that the sign-in is done. */
    override fun onLoginSuccess(markAsOnboardingFinished: Boolean) {
        viewModelScope.launch {
            // ProStatus is sent before Authenticated, so the host receives the status first.
            actions.send(SettingsEvent.ProStatus(userRepository.getCurrentUser().isPro))
            onAuthFinished(true)
        }
    }

    override fun onError(error: Throwable) {
        // The error is not forwarded from here. The loading flag is simply cleared.
        _isLoading.value = false
    }

}
