/*
 * Holds the shop screens' shared state and turns login clicks and results into actions and
 * event-bus events. A loading flag and an activity mode are kept in private mutable flows and
 * exposed read-only. Three consent flags come from observing the user with the argument 100L. An
 * auth click either publishes an event or sends an action on the channel. A login result either
 * sends LoginSuccess or clears loading and reports the current mode.
 */
package shop

import analytics.Analytics
import auth.Authenticator
import auth.BaseViewModel
import auth.DeviceRegistrar
import action.ActionChannel
import action.ActionChannels
import com.belriria.student.feature.billing.parent.ShopActivityMode
import com.belriria.student.model.user.AuthenticationProvider
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository
import androidx.lifecycle.viewModelScope

class ShopSharedViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    analytics: Analytics,
    private val eventBus: EventBus,
    authenticator: Authenticator,
    deviceRegister: DeviceRegistrar
) : BaseViewModel(crashlytics, userRepository, analytics, eventBus, authenticator, deviceRegister),
    ShopSharedViewModel {

    override val actions: ActionChannel<ShopAction> = ActionChannels.create(this)

    /**
     * Written by showLoading, setLoading, the non-success branch of onLoginSuccess and
     * onLoginError; isLoading and observeLoading both expose this same flow read-only.
     */
    private val _isLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    override val skipAuthToken: Boolean = false

    override fun showLoading() {
        _isLoading.value = true
    }

    override fun observeLoading(): Flow<Boolean> = isLoading

    override fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }

    /**
     * mapNotNull skips null users, so the value stays false, or at its last value, until a
     * non-null user arrives. Eagerly starts collecting in viewModelScope at construction, and each
     * of the three consent flows subscribes on its own.
     */
    private val isTermsAndConditionsAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isTermsAndConditionsAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override val termsAndConditionsFlow: Flow<Boolean>
        get() = isTermsAndConditionsAccepted

    private val isMarketingConsentAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isMarketingConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override val marketingConsentFlow: Flow<Boolean>
        get() = isMarketingConsentAccepted

    private val isAnalyticalConsentAccepted = userRepository.observeUser(100L)
        .mapNotNull { it?.isAnalyticalConsentAccepted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override val analyticalConsentFlow: Flow<Boolean>
        get() = isAnalyticalConsentAccepted

    /**
     * Starts as DASHBOARD, and onLoginSuccess reads it to pick the event it publishes.
     */
    private val _mode: MutableStateFlow<ShopActivityMode> =
        MutableStateFlow(ShopActivityMode.DASHBOARD)
    override val mode: StateFlow<ShopActivityMode> = _mode.asStateFlow()

    override fun setMode(mode: ShopActivityMode) {
        _mode.value = mode
    }

    override fun onAuthButtonClicked(model: AuthenticationProvider) {
        viewModelScope.launch {
            // The organization code case only publishes an event and returns, so no action is sent
            // for it.
            if (model == AuthenticationProvider.ORGANIZATION_CODE) {
                eventBus.publish(EventBusEvent.OrganizationCode)
                return@launch
            }
            // Any provider other than FACEBOOK, GOOGLE and DKT throws IllegalArgumentException
            // inside the launched coroutine rather than to the caller.
            when (model) {
                AuthenticationProvider.FACEBOOK -> actions.send(ShopAction.FacebookLogin)
                AuthenticationProvider.GOOGLE -> actions.send(ShopAction.GoogleLogin)
                AuthenticationProvider.DKT -> {
                    // DKT sends no login action; it sends the current user's isPro value wrapped
                    // in ProStatus.
                    val pro = userRepository.getCurrentUser().isPro
                    actions.send(ShopAction.ProStatus(pro))
                }

                else -> throw IllegalArgumentException("This authentication is not supported")
            }
        }
    }

    /**
     * Success sends LoginSuccess and leaves the loading flag unchanged, so something else has to
     * clear it.
     */
    override fun onLoginSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            actions.send(ShopAction.LoginSuccess)
            return
        }
        _isLoading.value = false
        viewModelScope.launch {
            // On a StateFlow, first() returns the current mode at once without waiting.
            val currentMode = _mode.first()
            actions.send(ShopAction.ModeLoaded)
            // Onboarding mode gets its own event; every other mode is treated as the dashboard
            eventBus.publish(
                if (currentMode == ShopActivityMode.ONBOARDING) EventBusEvent.ShopOnboarding
                else EventBusEvent.ShopDashboard
            )
        }
    }

    /** A failed login ends the loading ([onLoginError]); a cancelled one returns to the mode's screen. */
    override fun onLoginEnded(throwable: Throwable?) {
        // A null throwable does nothing here, and the mode's screen is not reopened.
        if (throwable != null) onLoginError(throwable)
    }

    /**
     * Cancellation reuses the non-success branch: loading is cleared, ModeLoaded is sent and the
     * mode's event is published.
     */
    override fun onLoginCancelled() = onLoginSuccess(false)

    override fun onLoginError(error: Throwable?) {
        // Only ends loading; no action is sent and no event is published.
        _isLoading.value = false
    }
}
