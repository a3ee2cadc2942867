/*
 * Declares the login sheet's StateFlows and the calls the view makes into it. As an MviViewModel,
 * it is typed by StreakAction.
 */
package thirdpartylogin

import auth.model.AuthButton
import com.belriria.student.feature.onboarding.third_party_login.StreakAction
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import kotlinx.coroutines.flow.StateFlow
import base.BaseView
import mvi.MviViewModel

/** The third-party login sheet (ThirdPartyLoginViewModelImpl): its buttons and what a tap asks for. */
interface ThirdPartyLoginViewModel : BaseView, MviViewModel<StreakAction> {
    val thirdPartyLoginType: StateFlow<ThirdPartyLoginType>
    /**
     * The buttons to show; a tap on one comes back through onAuthButtonClicked.
     */
    val authButtons: StateFlow<List<AuthButton>>
    fun setThirdPartyLoginType(thirdPartyLoginType: ThirdPartyLoginType)
    fun onAuthButtonClicked(item: AuthButton)
    fun onDismiss()
}
