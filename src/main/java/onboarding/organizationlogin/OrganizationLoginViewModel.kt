/*
 * The view pushes input and login clicks in, reads error, loading and enabled state back as
 * StateFlows, and receives StreakAction effects.
 */
package onboarding.organizationlogin

import base.BaseView
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

interface OrganizationLoginViewModel : BaseView, MviViewModel<StreakAction> {

    fun setUserName(userName: String)
    fun setPassword(password: String)
    fun onLoginButtonClicked()

    val credentialErrorMessage: StateFlow<String?>
    val isLoading: StateFlow<Boolean>
    val isLoginEnabled: StateFlow<Boolean>
}
