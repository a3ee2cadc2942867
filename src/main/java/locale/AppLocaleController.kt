package locale

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** The app's language: the device's by default, or one the app sets (kept in the app's settings). */
class AppLocaleController(private val preferences: SharedPreferences) {

    /** The language the app set, or null when it follows the device. */
    val languageCode: String? get() = preferences.getString(LANGUAGE_CODE, null)

    fun setLanguageCode(code: String) {
        preferences.edit().putString(LANGUAGE_CODE, code).apply()
        apply(code)
    }

    fun set(locale: AppLocale) = setLanguageCode(locale.languageCode)

    fun setLocaleMode(mode: LocaleMode) {
        if (mode == LocaleMode.DEFAULT) clearLocale(true)
    }

    /** Back to the device's language; [applyNow] also switches the running app. */
    fun clearLocale(applyNow: Boolean) {
        preferences.edit().remove(LANGUAGE_CODE).apply()
        if (applyNow) apply(null)
    }

    private fun apply(code: String?) {
        AppCompatDelegate.setApplicationLocales(
            if (code == null) LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(code)
        )
    }

    private companion object {
        const val LANGUAGE_CODE = "app_language_code"
    }
}
