package items

import level.CurrentLevelMapper

/** How a row of a chooser list looks: as it is, chosen, or not to be chosen. */
enum class ItemState { DEFAULT, SELECTED, DISABLED }

/** A row of a chooser list. */
interface ListItem

/**
 * A level's row (the level chooser, the profile): its title and subtitle texts (string resources), the
 * level's icon, and the level's name details when the list shows them.
 */
data class HeaderItem(
    val state: ItemState,
    val title: Int? = null,
    val subtitle: Int? = null,
    val isLoading: Boolean = false,
    val isFirstLoading: Boolean = false,
    val level: Int? = null,
    val iconRes: Int? = null,
    val details: CurrentLevelMapper? = null,
) : ListItem
