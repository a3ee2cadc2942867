package termsandconditions

import action.ActionChannel
import base.BaseView
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsType
import kotlinx.coroutines.flow.StateFlow

/** The terms and consent sheet (TermsAndConditionsViewModelImpl): each check box, the links and Continue. */
interface TermsAndConditionsViewModel : BaseView {
    val actions: ActionChannel<TermsAndConditionsAction>
    val termsAndConditionState: StateFlow<Boolean>
    val privacyPolicyState: StateFlow<Boolean>
    val marketingConsentState: StateFlow<Boolean>
    val analyticalConsentState: StateFlow<Boolean>
    val agreeAllState: StateFlow<Boolean>
    /** Continue is enabled once the terms and the privacy policy are accepted. */
    val buttonState: StateFlow<Boolean>
    val termsAndConditionsType: StateFlow<TermsAndConditionsType>
    fun setTermsAndConditionsType(termsAndConditionsType: TermsAndConditionsType)
    fun onTermsAndConditionClicked()
    fun onPrivacyPolicyClicked()
    fun toggleTermsAndConditions()
    fun togglePrivacyPolicy()
    fun toggleMarketingConsent()
    fun toggleAnalyticalConsent()
    fun toggleAgreeAll()
    fun onContinueButtonClicked()
}

/** What the terms sheet asks its view to do. */
sealed class TermsAndConditionsAction {
    data class OpenUrl(val url: String) : TermsAndConditionsAction()
    data object Continue : TermsAndConditionsAction()
}
