package usersettings

import dto.UserDto
import kotlinx.coroutines.flow.Flow

/** The user's settings (flags keyed by [LessonIntroType]), kept locally and synced with the backend. */
interface UserSettingsRepository {

    /** The flag [key], or [default] while it is not set. */
    fun getBoolean(key: LessonIntroType, default: Boolean): Flow<Boolean>

    /** Sets the flag [key] locally. */
    suspend fun set(key: LessonIntroType, value: Boolean)

    /** Keeps the lesson the user opened last from the Learn screen. */
    suspend fun setLastOpenedLessonId(lessonId: Long)

    /** Sends [settings] to the backend, then keeps them locally. */
    fun updateSettings(settings: Map<LessonIntroType, Boolean>): Flow<Unit>

    /** Keeps the settings the backend sent with [user]. */
    suspend fun save(user: UserDto)

    suspend fun clear()
}
