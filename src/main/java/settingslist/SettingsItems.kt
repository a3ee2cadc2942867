package settingslist

/** A row of a settings list: a section header or a switch. */
sealed interface SettingsItem

enum class SettingsSection { MENU }

data class SettingsHeader(val section: SettingsSection) : SettingsItem

/** A consent the user switches on or off. */
sealed class SwitchSettingsItem : SettingsItem {
    abstract val isChecked: Boolean

    data class Analytical(override val isChecked: Boolean) : SwitchSettingsItem()
    data class Marketing(override val isChecked: Boolean) : SwitchSettingsItem()
}
