package settings

/** How a settings row reacts: a tap opens something, or a switch turns it on and off. */
enum class SettingsItemType { ITEM, SWITCH }

/** Where a settings row is shown. */
enum class SettingsScreen { SETTINGS, LESSON_MENU }

/** The rows of a settings list (the lesson menu's among them). */
sealed class SettingsListItem(val type: SettingsItemType) {
    data object LessonContent : SettingsListItem(SettingsItemType.ITEM)
    data object VocabularyPractice : SettingsListItem(SettingsItemType.ITEM)
    data object Chatbot : SettingsListItem(SettingsItemType.ITEM)
    data class AutomaticHelp(val enabled: Boolean) : SettingsListItem(SettingsItemType.SWITCH)
    data class SilentMode(val enabled: Boolean) : SettingsListItem(SettingsItemType.SWITCH)
    data class SlowAudio(val enabled: Boolean, val screen: SettingsScreen = SettingsScreen.SETTINGS) : SettingsListItem(SettingsItemType.SWITCH)
    data object StandardChatbotChat : SettingsListItem(SettingsItemType.ITEM)
    data object StandardChatbotSettings : SettingsListItem(SettingsItemType.ITEM)
    data object AiChatbotSettings : SettingsListItem(SettingsItemType.ITEM)
    data object LessonDetails : SettingsListItem(SettingsItemType.ITEM)
}
