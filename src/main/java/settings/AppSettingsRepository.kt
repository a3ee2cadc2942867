package settings

import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.LessonType
import kotlinx.coroutines.flow.Flow

/** Settings of the app on this device (SharedPreferences). */
interface AppSettingsRepository {
    /** Lessons and chats play no sound (no speech, no effects). */
    fun getSilentModeEnabled(): Flow<Boolean>
    suspend fun setSilentModeEnabled(enabled: Boolean)

    /** The chatbot offers its hint by itself after a wrong answer. */
    fun getAutomaticChatbotHelpEnabled(): Flow<Boolean>
    suspend fun setAutomaticChatbotHelpEnabled(enabled: Boolean)

    /** The signed-in user's access token, sent with every API call; null when nobody is signed in. */
    /** Whether exercise and flash-card clips play by themselves when shown (on by default). */
    fun autoPlaybackEnabled(): Flow<Boolean>
    suspend fun setAutoPlaybackEnabled(enabled: Boolean)

    fun getAccessToken(): String?

    fun saveAccessToken(token: String?)

    /** The device's push token as last registered. */
    fun getDeviceToken(): String?

    fun saveDeviceToken(token: String?)

    /** The settings screens read together, as they change. */
    fun observeAppSettings(): Flow<AppSettings>

    suspend fun update(change: AppSettings.() -> AppSettings)

    /** The Learn screen was shown: the first launch is over. */
    suspend fun markLearnScreenVisited() = update { app.lambdas2.SwitchFunction(0)(this) as AppSettings }

    /** Whether the user closed the notice about recovering a Pro purchase. */
    fun isPremiumRecoveryInfoDismissed(): Boolean

    fun setPremiumRecoveryInfoDismissed(dismissed: Boolean)

    /** The lesson the onboarding leads into: the onboarding lesson, or the placement test. */
    fun observeLessonType(): Flow<LessonType>

    suspend fun setLessonType(lessonType: LessonType)

    /** The language the app speaks (its texts). */
    val appLanguage: Flow<LanguageRes>

    /** Forgets everything stored for the signed-in user (logout). */
    fun clear()
}
