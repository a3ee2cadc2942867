package usersettings

import javax.inject.Provider

/** Hands out the app's one user-settings repository. */
class UserSettingsRepositoryFactory(private val repository: () -> UserSettingsRepository) : Provider<UserSettingsRepository> {
    override fun get(): UserSettingsRepository = repository()
}
