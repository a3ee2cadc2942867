package shop

import action.ActionChannel
import android.app.Activity
import auth.AuthenticationContract
import com.belriria.student.feature.billing.parent.ShopActivityMode
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The shop's host: its mode, the user's consents, and the logins the shop offers. */
interface ShopSharedViewModel : AuthenticationContract {
    val actions: ActionChannel<ShopAction>
    val isLoading: StateFlow<Boolean>

    /** Whether the host's logins go without the stored access token. */
    val skipAuthToken: Boolean
    val termsAndConditionsFlow: Flow<Boolean>
    val marketingConsentFlow: Flow<Boolean>
    val analyticalConsentFlow: Flow<Boolean>
    val mode: StateFlow<ShopActivityMode>

    fun setMode(mode: ShopActivityMode)
    fun showLoading()
    fun onAuthButtonClicked(model: AuthenticationProvider)
    /** Runs the login of [provider] (Facebook, Google) with the host's [activity]. */
    fun loginWithProvider(activity: Activity, provider: AuthenticationProvider)
    fun onLoginSuccess(isSuccess: Boolean)
    fun onLoginError(error: Throwable?)
}

/** What the shop's host asks its screen to do. */
sealed class ShopAction {
    data object FacebookLogin : ShopAction()
    data object GoogleLogin : ShopAction()
    data object LoginSuccess : ShopAction()
    data object ModeLoaded : ShopAction()
    data class ProStatus(val isPro: Boolean) : ShopAction()
}
