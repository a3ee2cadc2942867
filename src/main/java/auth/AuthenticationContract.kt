/*
 * Declares what an authentication view must offer: starting Facebook, Google or trial login,
 * passing on activity results and deeplinks, clearing the session, and exposing error, logged-in
 * and loading state as Flows of Boolean.
 */
package auth

import android.app.Activity
import android.content.Intent
import base.BaseScreen
import base.BaseView
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.flow.Flow
import navigation.NavigationChannel

interface AuthenticationContract : BaseView {
	fun getNavigator(): NavigationChannel
	fun handleDeeplink(deeplink: DeeplinkAction.Route?)
	fun startProviderLogin(provider: AuthenticationProvider)
	/**
	 * Carries the request code, result code and optional Intent of an activity result, together
	 * with the AuthenticationHost and BaseScreen it arrived in.
	 */
	fun handleActivityResult(
		host: AuthenticationHost,
		screen: BaseScreen,
		requestCode: Int,
		resultCode: Int,
		data: Intent?,
	)

	fun isFacebookLoggedIn(): Boolean
	fun clearSession()

	fun signInWithGoogle(activity: Activity)
	fun requestGoogleSignIn(activity: Activity)
	fun onLoginCancelled()

	fun loginAsTrial(activity: Activity)
	fun signInWithFacebook(activity: Activity)

	fun observeError(): Flow<Boolean>
	fun observeLoggedIn(): Flow<Boolean>
	fun observeLoading(): Flow<Boolean>

	fun setLoading(isLoading : Boolean)
	fun showError(throwable: Throwable?)


}
