package auth

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Stand-in for Google's sign-in service, which is not rebuilt: the account is the one set in
 * [account] (the device's Google account), and its id token names that account, so that the
 * stand-in backend can tell accounts apart.
 */
class LocalGoogleLoginService(var account: String = "user@example.com") : GoogleLoginService {

    /** The stand-in needs no sign-in screen: the account is already known. */
    override suspend fun login(activity: Activity) = Unit

    override fun requestSignIn(activity: Activity): Flow<String> = flow { emit(idToken()) }

    private fun idToken() = "google-id-token:$account"
}
