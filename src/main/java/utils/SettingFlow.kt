package utils

import kotlinx.coroutines.flow.Flow
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

/** Sets the user's setting [key] to [value] (sent to the backend, then kept) when collected. */
fun settingFlow(key: LessonIntroType, value: Boolean, repository: UserSettingsRepository): Flow<Unit> =
    repository.updateSettings(mapOf(key to value))
