package modules

import android.content.Context
import android.content.SharedPreferences
import com.belriria.student.R

/** The backend's address: the "api_base_url" setting, by default R.string.api_base_url (this machine). */
class NetworkModule {
    fun baseUrl(context: Context, preferences: SharedPreferences): String =
        preferences.getString(API_BASE_URL, null) ?: context.getString(R.string.api_base_url)

    companion object {
        const val API_BASE_URL = "api_base_url"
    }
}
