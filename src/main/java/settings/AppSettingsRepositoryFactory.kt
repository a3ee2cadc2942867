package settings

import javax.inject.Provider

/** Hands out the app's one settings repository. */
class AppSettingsRepositoryFactory(private val repository: () -> AppSettingsRepository) : Provider<AppSettingsRepository> {
    override fun get(): AppSettingsRepository = repository()
}
