package usersettings

/** The user's settings, kept locally and synced with the backend. */
interface UserSettingsRepository
