package settings

/** The app's settings on this device that screens read together. */
data class AppSettings(
    val isFirstLaunch: Boolean = true,
    /** The chatbot's speech rate, set in the lesson menu's speed sheet (1 = normal). */
    val chatbotSpeechRate: Float = 1f,
)
