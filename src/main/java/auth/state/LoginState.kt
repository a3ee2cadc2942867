/*
 * Models a login attempt's outcome as a closed set of states, each carrying its typed payload, or
 * null, in data.
 */
package auth.state

import com.facebook.FacebookException
import com.facebook.login.LoginResult

sealed class LoginState<T>(val data: T?) {
    data object Idle : LoginState<Idle>(null)
    data object Cancel : LoginState<Cancel>(null)
    class Success(data: LoginResult?) : LoginState<LoginResult>(data)
    class Error(data: FacebookException?) : LoginState<FacebookException>(data)
}
