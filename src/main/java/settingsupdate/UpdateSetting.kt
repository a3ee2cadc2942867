package settingsupdate

import kotlinx.coroutines.flow.Flow
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

/** Sets the user's setting [key] to [value]: sent to the backend, then kept locally. */
fun updateSetting(key: LessonIntroType, value: Boolean, userSettingsRepository: UserSettingsRepository): Flow<Unit> =
    userSettingsRepository.updateSettings(mapOf(key to value))
