package auth

import android.app.Activity
import kotlinx.coroutines.flow.Flow

/** Google sign-in: starts it for an activity and delivers the account's id token. */
interface GoogleLoginService {

    /** Starts the sign-in; its result comes back through [requestSignIn]. */
    suspend fun login(activity: Activity)

    /** The id token of the account the user picks. */
    fun requestSignIn(activity: Activity): Flow<String>
}
