/*
 * Stores the user's flags in SharedPreferences and makes them observable. Each write edits the
 * preferences and then bumps a counter, which every getBoolean flow maps to a fresh read.
 * updateSettings stores what the backend returns, through save.
 */
package usersettings

import android.content.SharedPreferences
import api.UserApi
import dto.UserDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** [UserSettingsRepository] kept in SharedPreferences (one file for the user's flags), synced through [UserApi]. */
class UserSettingsRepositoryImpl(
    private val preferences: SharedPreferences,
    private val userApi: UserApi,
) : UserSettingsRepository {

    private val changes = MutableStateFlow(0)

    override fun getBoolean(key: LessonIntroType, default: Boolean): Flow<Boolean> =
        changes.map { preferences.getBoolean(key.key, default) }.distinctUntilChanged()

    override suspend fun set(key: LessonIntroType, value: Boolean) = write { putBoolean(key.key, value) }

    override suspend fun setLastOpenedLessonId(lessonId: Long) = write { putLong("last_opened_lesson_id", lessonId) }

    override fun updateSettings(settings: Map<LessonIntroType, Boolean>): Flow<Unit> = flow {
        save(userApi.updateUserSettings(settings.mapKeys { it.key.key }))
        emit(Unit)
    }

    override suspend fun save(user: UserDto) = write {
        user.settings.orEmpty().forEach { (key, value) ->
            LessonIntroType.fromKey(key)?.let { putBoolean(it.key, value) }
        }
    }

    /**
     * Inside write's lambda the Editor is the nearest receiver, so clear() empties the preferences
     * rather than calling this method again.
     */
    override suspend fun clear() = write { clear() }

    private fun write(block: SharedPreferences.Editor.() -> Unit) {
        preferences.edit().apply(block).apply()
        // The counter is bumped after apply(), which updates the in-memory values at once, so the
        // read it triggers sees the new value.
        changes.value++
    }
}
