package auth

import android.app.Activity
import android.content.SharedPreferences
import java.util.UUID

/**
 * Stand-in for the DKT organisation's single sign-on, which is not rebuilt: it keeps the DKT session
 * marker in the app's settings, a new one at the first login after a logout, and the identity token names
 * that session (so the stand-in backend tells students apart); it carries nothing else. Logout removes it.
 */
class DktIdentityProviderImpl(private val preferences: SharedPreferences) : DktIdentityProvider {

    override fun login(activity: Activity): String {
        val session = preferences.getString(DKT_SESSION, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DKT_SESSION, it).apply() }
        return "dkt-id-token:$session"
    }

    override fun logout() {
        preferences.edit().remove(DKT_SESSION).apply()
    }

    private companion object {
        const val DKT_SESSION = "dkt_session"
    }
}
