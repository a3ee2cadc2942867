package settings

/** Settings of the app on this device (SharedPreferences). */
interface AppSettingsRepository
