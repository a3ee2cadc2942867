package auth

import android.content.SharedPreferences

/**
 * Stand-in for the DKT organisation's single sign-on, which is not rebuilt: it keeps the DKT session
 * marker in the app's settings, and logout removes it.
 */
class DktIdentityProviderImpl(private val preferences: SharedPreferences) : DktIdentityProvider {

    override fun logout() {
        preferences.edit().remove(DKT_SESSION).apply()
    }

    private companion object {
        const val DKT_SESSION = "dkt_session"
    }
}
