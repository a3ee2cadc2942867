package settings

import kotlinx.coroutines.flow.Flow

/** Settings of the app on this device (SharedPreferences). */
interface AppSettingsRepository {
    /** Lessons and chats play no sound (no speech, no effects). */
    fun getSilentModeEnabled(): Flow<Boolean>
    suspend fun setSilentModeEnabled(enabled: Boolean)

    /** The chatbot offers its hint by itself after a wrong answer. */
    fun getAutomaticChatbotHelpEnabled(): Flow<Boolean>
    suspend fun setAutomaticChatbotHelpEnabled(enabled: Boolean)
}
