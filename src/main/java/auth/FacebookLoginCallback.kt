package auth

import auth.state.LoginState
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/** Receives the Facebook SDK's login result and hands it to the authenticator as a [LoginState]. */
internal class FacebookLoginCallback(private val authenticator: AuthenticatorImpl) : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {
        authenticator._facebookResult.value = LoginState.Success(result)
    }

    override fun onCancel() {
        authenticator._facebookResult.value = LoginState.Cancel
    }

    override fun onError(error: FacebookException) {
        authenticator._facebookResult.value = LoginState.Error(error)
    }
}
