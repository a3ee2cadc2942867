package auth.state

import com.facebook.FacebookException
import com.facebook.login.r_2

/**
 * Idle and Cancel always pass null, so their data is never set.
 */
sealed class LoginState<T>(val data: T?) {
    data object Idle : LoginState<Idle>(null)
    data object Cancel : LoginState<Cancel>(null)
    class Success(data: r_2?) : LoginState<r_2>(data)
    class Error(data: FacebookException?) : LoginState<FacebookException>(data)
}
