/*
 * Tracks the checkbox state of a consent screen (terms, privacy policy, marketing, analytical)
 * plus an "agree all" flag, each exposed as a read-only StateFlow over a private MutableStateFlow.
 * Each single toggle flips one flag and then recomputes agree-all, while toggleAgreeAll pushes its
 * new value into all four flags. The continue button depends only on terms and privacy policy. The
 * screen type chooses which document URL is opened, and whether continuing records analytics and
 * saves consent before the Continue action is sent.
 */
package termsandconditions

import action.ActionChannel
import action.createChannel
import analytics.Analytics
import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import com.belriria.student.model.user.User
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository

class TermsAndConditionsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val termsAndConditionsUrl: String,
    private val privacyPolicyUrl: String,
    private val publicAdministrationTaCUrl: String,
    private val publicAdministrationPPUrl: String,
    private val analytics: Analytics,
) : BaseViewModel(crashlytics, userRepository), TermsAndConditionsViewModel {

    override val actions: ActionChannel<TermsAndConditionsAction> = createChannel()
    private val _termsAndConditionState = MutableStateFlow(false)
    override val termsAndConditionState: StateFlow<Boolean> = _termsAndConditionState.asStateFlow()
    private val _privacyPolicyState = MutableStateFlow(false)
    override val privacyPolicyState: StateFlow<Boolean> = _privacyPolicyState.asStateFlow()
    private val _marketingConsentState = MutableStateFlow(false)
    override val marketingConsentState: StateFlow<Boolean> = _marketingConsentState.asStateFlow()
    private val _analyticalConsentState = MutableStateFlow(false)
    override val analyticalConsentState: StateFlow<Boolean> = _analyticalConsentState.asStateFlow()
    private val _agreeAllState = MutableStateFlow(false)
    override val agreeAllState: StateFlow<Boolean> = _agreeAllState.asStateFlow()
    /**
     * Marketing and analytical consent do not affect this flag: terms true with privacy false
     * gives false, and both true gives true whatever the other two are. The value starts as false
     * until the combined flow emits.
     */
    override val buttonState: StateFlow<Boolean> = termsAndConditionState.combine(privacyPolicyState) { terms, privacyPolicy -> terms && privacyPolicy }
        .stateIn(viewModelScope, sharingStarted, false)

    /**
     * The type stays B2C until setTermsAndConditionsType runs, so URL choice and consent saving
     * follow B2C rules by default.
     */
    private val _termsAndConditionsType: MutableStateFlow<TermsAndConditionsType> = MutableStateFlow(TermsAndConditionsType.B2C)
    override val termsAndConditionsType: StateFlow<TermsAndConditionsType> = _termsAndConditionsType.asStateFlow()

    override fun onPrivacyPolicyClicked() {
        viewModelScope.launch {
            actions.send(TermsAndConditionsAction.OpenUrl(
                when (termsAndConditionsType.first()) {
                    TermsAndConditionsType.B2C -> {
                        privacyPolicyUrl
                    }
                    TermsAndConditionsType.PUBLIC_ADMINISTRATION -> {
                        publicAdministrationPPUrl
                    }
                }
            ))
        }
    }

    override fun onContinueButtonClicked() {
        viewModelScope.launch {
            // Only B2C records TERMS_ACCEPTED and persists the choices; public administration goes
            // straight to Continue. The save is awaited before Continue is sent.
            if(termsAndConditionsType.first() == TermsAndConditionsType.B2C) {
                analytics.track(AnalyticsEvent.Event(AnalyticsEvent.Event.Type.TERMS_ACCEPTED))
                updateUserWithConsentChoices()
            }
            actions.send(TermsAndConditionsAction.Continue)
        }
    }

    override fun onTermsAndConditionClicked() {
        viewModelScope.launch {
            actions.send(TermsAndConditionsAction.OpenUrl(
                when (termsAndConditionsType.first()) {
                    TermsAndConditionsType.B2C -> {
                        termsAndConditionsUrl
                    }
                    TermsAndConditionsType.PUBLIC_ADMINISTRATION -> {
                        publicAdministrationTaCUrl
                    }
                }
            ))
        }
    }

    override fun togglePrivacyPolicy() {
        _privacyPolicyState.value = !privacyPolicyState.value
        updateAgreeAllState()
    }

    override fun toggleAnalyticalConsent() {
        _analyticalConsentState.value = !analyticalConsentState.value
        updateAgreeAllState()

    }

    override fun toggleMarketingConsent() {
        _marketingConsentState.value = !marketingConsentState.value
        updateAgreeAllState()
    }

    override fun toggleTermsAndConditions() {
        _termsAndConditionState.value = !termsAndConditionState.value
        updateAgreeAllState()
    }

    override fun toggleAgreeAll() {
        // The flag is flipped first and its new value is then copied to all four. For example,
        // with only terms checked, agree-all is false, so a tap sets every flag to true rather
        // than toggling each one.
        _agreeAllState.value = !agreeAllState.value
        _termsAndConditionState.value = agreeAllState.value
        _privacyPolicyState.value = agreeAllState.value
        _marketingConsentState.value = agreeAllState.value
        _analyticalConsentState.value = agreeAllState.value
    }

    override fun setTermsAndConditionsType(termsAndConditionsType: TermsAndConditionsType) {
        _termsAndConditionsType.value = termsAndConditionsType
    }

    /**
     * This is true only when all four flags are set. Each single toggle calls it, so unchecking
     * any flag clears agree-all and checking the last unchecked one sets it.
     */
    fun updateAgreeAllState() {
        _agreeAllState.value = termsAndConditionState.value && privacyPolicyState.value && marketingConsentState.value && analyticalConsentState.value
    }

    /**
     * The four flags are read at the moment of the tap and copied onto the current user, which is
     * then saved as the session.
     */
    private suspend fun updateUserWithConsentChoices() {
        val updatedUser = userRepository.getCurrentUser().copy(
            isTermsAndConditionsAccepted = termsAndConditionState.value,
            isPrivacyPolicyAccepted = privacyPolicyState.value,
            isMarketingConsentAccepted = marketingConsentState.value,
            isAnalyticalConsentAccepted = analyticalConsentState.value,
        )
        userRepository.saveUserSession(updatedUser)
    }
}
