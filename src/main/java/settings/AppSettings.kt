package settings

/** The app's settings on this device that screens read together. */
data class AppSettings(
    val isFirstLaunch: Boolean = true,
)
