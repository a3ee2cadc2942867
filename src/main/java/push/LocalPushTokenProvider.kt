package push

import android.content.SharedPreferences
import java.util.UUID

/**
 * Stand-in for the push-messaging service, which is not rebuilt: the token is a random id made once per
 * install (until [clear]) and kept in the app's settings.
 */
class LocalPushTokenProvider(private val preferences: SharedPreferences) : PushTokenProvider {

    override suspend fun getToken(): String =
        preferences.getString(PUSH_TOKEN, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(PUSH_TOKEN, it).apply() }

    override suspend fun clear() {
        preferences.edit().remove(PUSH_TOKEN).apply()
    }

    private companion object {
        const val PUSH_TOKEN = "push_token"
    }
}
