/*
 * Declares what the onboarding host reads and what it reports. State comes out through the
 * getters, events go in through the on- and set- methods, and one-off navigation leaves through
 * the ActionChannel. As an interface it has no bodies, so each implementation supplies every
 * member.
 */
package onboardingflow

import action.ActionChannel
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import com.belriria.student.feature.onboarding.OnboardingAction
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import permission.PermissionState

/** The onboarding host's view model (OnboardingViewModelImpl): splash, deeplinks, login choice, routing. */
interface OnboardingViewModel {
    /**
     * The StateFlow getters always hold a current value the view can read at once;
     * getTermsAcceptedFlow and getIsAnalyticalConsentAccepted are plain Flows with no such
     * guarantee.
     */
    fun getShouldShowSplash(): StateFlow<Boolean>
    fun getOnboardingType(): StateFlow<OnboardingType>
    fun getIsLoading(): StateFlow<Boolean>
    fun getActionsFlow(): ActionChannel<OnboardingAction>
    fun getTermsAcceptedFlow(): Flow<Boolean>
    fun getIsMarketingConsentAccepted(): StateFlow<Boolean>
    fun getIsAnalyticalConsentAccepted(): Flow<Boolean>
    fun hideSplash()
    fun showLoading()
    fun startLogin()
    fun onAuthButtonClicked(model: AuthenticationProvider)
    fun onPermissionStateChanged(permissionState: PermissionState)
    fun onLoginSuccess(markAsOnboardingFinished: Boolean)
    fun onLoginEnded(throwable: Throwable?)
    fun onLoginCancelled()
    fun onContinueClicked()
    fun onPublicAdministrationClicked()
    fun onReplacedProfileChoice(choice: Choice)
    fun onDktProfileChoice(choice: Choice)
    /**
     * Each deeplink handler takes its own DeeplinkAction subtype, so the caller sorts the action
     * before calling.
     */
    fun onDeeplinkActionReceived(action: DeeplinkAction.PromotionCode)
    fun onDktRedirectReceived(dktRedirectAction: DeeplinkAction.DktRedirect)
    fun handleDktRedirect(dktRedirectAction: DeeplinkAction.DktRedirect)
    fun onNeptunLoginDeeplink(neptunLogin: DeeplinkAction.NeptunLogin)
    fun onPublicAdministrationLogin(publicAdministrationLogin: DeeplinkAction.PublicAdministrationLogin)
    fun markDeeplinkProcessingFinished()
    fun setThirdPartyLoginType(thirdPartyLoginType: ThirdPartyLoginType)
    fun isWelcomeThirdPartyLogin(): Boolean
    fun isOrganizationCodeContinue(): Boolean
    fun onViewModelCleared()
}
