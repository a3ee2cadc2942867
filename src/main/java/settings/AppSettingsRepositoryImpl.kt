/*
 * Keeps the app's device settings in SharedPreferences and mirrors each observable setting in a
 * lazily created MutableStateFlow. Each setter writes the preference with apply() and then sets
 * the flow's value, so observers get the new value at once while the disk write finishes in the
 * background. A flow is seeded from the preferences on first use and is only changed by its own
 * setter after that. Tokens and the recovery flag are read straight from the preferences and have
 * no flow.
 */
package settings

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.LessonType
import java.util.Locale
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** [AppSettingsRepository] over the app's SharedPreferences; [clear] keeps the device's own settings (api_base_url). */
class AppSettingsRepositoryImpl(private val preferences: SharedPreferences) : AppSettingsRepository {

    override fun getAccessToken(): String? = preferences.getString(ACCESS_TOKEN, null)

    override fun saveAccessToken(token: String?) = put(ACCESS_TOKEN, token)

    override fun getDeviceToken(): String? = preferences.getString(DEVICE_TOKEN, null)

    override fun saveDeviceToken(token: String?) = put(DEVICE_TOKEN, token)

    override fun isPremiumRecoveryInfoDismissed(): Boolean = preferences.getBoolean(PREMIUM_RECOVERY_INFO_DISMISSED, false)

    override fun setPremiumRecoveryInfoDismissed(dismissed: Boolean) =
        preferences.edit().putBoolean(PREMIUM_RECOVERY_INFO_DISMISSED, dismissed).apply()

    /**
     * Lazy, so each preference is read the first time it is observed or set; both switches default
     * to off when nothing is stored.
     */
    private val silentMode by lazy { MutableStateFlow(preferences.getBoolean(SILENT_MODE, false)) }
    private val automaticChatbotHelp by lazy { MutableStateFlow(preferences.getBoolean(AUTOMATIC_CHATBOT_HELP, false)) }

    override fun getSilentModeEnabled(): Flow<Boolean> = silentMode

    override suspend fun setSilentModeEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(SILENT_MODE, enabled).apply()
        silentMode.value = enabled
    }

    override fun getAutomaticChatbotHelpEnabled(): Flow<Boolean> = automaticChatbotHelp

    override suspend fun setAutomaticChatbotHelpEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(AUTOMATIC_CHATBOT_HELP, enabled).apply()
        automaticChatbotHelp.value = enabled
    }

    /**
     * The fallbacks match AppSettings' own defaults: first launch true and speech rate 1.
     */
    private val appSettings by lazy { MutableStateFlow(AppSettings(isFirstLaunch = preferences.getBoolean(FIRST_LAUNCH, true), chatbotSpeechRate = preferences.getFloat(CHATBOT_SPEECH_RATE, 1f))) }

    override fun observeAppSettings(): Flow<AppSettings> = appSettings

    override suspend fun update(change: AppSettings.() -> AppSettings) {
        // change gets the current snapshot and returns a new one; both fields are then written
        // back together, e.g. a rate of 1.5 is stored along with the unchanged isFirstLaunch.
        val changed = appSettings.value.change()
        preferences.edit().putBoolean(FIRST_LAUNCH, changed.isFirstLaunch).putFloat(CHATBOT_SPEECH_RATE, changed.chatbotSpeechRate).apply()
        appSettings.value = changed
    }

    private val lessonType by lazy {
        // When nothing is stored the type falls back to ONBOARDING_LESSON; a stored name that
        // matches no LessonType makes valueOf throw.
        MutableStateFlow(LessonType.valueOf(preferences.getString(LESSON_TYPE, null) ?: LessonType.ONBOARDING_LESSON.name))
    }

    override fun observeLessonType(): Flow<LessonType> = lessonType

    override suspend fun setLessonType(lessonType: LessonType) {
        preferences.edit().putString(LESSON_TYPE, lessonType.name).apply()
        this.lessonType.value = lessonType
    }

    /**
     * Emits once per collection: the language of the first app-specific locale if one is set, else
     * the device default, mapped through LanguageRes.fromCode.
     */
    override val appLanguage: Flow<LanguageRes> =
        flow { emit(LanguageRes.fromCode(AppCompatDelegate.getApplicationLocales()[0]?.language ?: Locale.getDefault().language)) }

    /**
     * Automatic playback defaults to on, unlike the other switches.
     */
    private val autoPlayback by lazy { MutableStateFlow(preferences.getBoolean(AUTO_PLAYBACK, true)) }

    override fun autoPlaybackEnabled(): Flow<Boolean> = autoPlayback

    override suspend fun setAutoPlaybackEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(AUTO_PLAYBACK, enabled).apply()
        autoPlayback.value = enabled
    }

    override fun clear() {
        // Only the two tokens are removed; every other setting and every state flow keeps its
        // value.
        preferences.edit().remove(ACCESS_TOKEN).remove(DEVICE_TOKEN).apply()
    }

    private fun put(key: String, value: String?) {
        // A null value removes the key, so a later getString returns its null default.
        preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    private companion object {
        const val ACCESS_TOKEN = "access_token"
        const val DEVICE_TOKEN = "device_token"
        const val FIRST_LAUNCH = "first_launch"
        const val CHATBOT_SPEECH_RATE = "chatbot_speech_rate"
        const val LESSON_TYPE = "onboarding_lesson_type"
        const val PREMIUM_RECOVERY_INFO_DISMISSED = "premium_recovery_info_dismissed"
        const val SILENT_MODE = "silent_mode"
        const val AUTOMATIC_CHATBOT_HELP = "automatic_chatbot_help"
        const val AUTO_PLAYBACK = "auto_playback"
    }
}
