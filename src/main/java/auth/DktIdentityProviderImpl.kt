package auth

import android.app.Activity
import android.content.SharedPreferences
import java.util.UUID

/**
 * Stand-in for the DKT organisation's single sign-on, which is not rebuilt: it keeps the DKT session
 * marker in the app's settings, a new one at the first login after a logout, and the identity token names
 * that session (so the stand-in backend tells students apart), and a parent's account where the settings'
 * [DKT_PARENT] says the device's DKT account is one; it carries nothing else. Logout removes the session.
 */
class DktIdentityProviderImpl(private val preferences: SharedPreferences) : DktIdentityProvider {

    override fun login(activity: Activity): String {
        val session = preferences.getString(DKT_SESSION, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DKT_SESSION, it).apply() }
        return if (preferences.getBoolean(DKT_PARENT, false)) "dkt-id-token:parent:$session" else "dkt-id-token:$session"
    }

    override fun logout() {
        preferences.edit().remove(DKT_SESSION).apply()
    }

    companion object {
        private const val DKT_SESSION = "dkt_session"

        /** Setting: the device's DKT account is a parent's. */
        const val DKT_PARENT = "dkt_parent"
    }
}
