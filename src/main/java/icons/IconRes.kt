package icons

import n9.ItemState
import level.CurrentLevelMapper

/**
 * The drawable of a module's icon name as the backend sends it ("level_3", "level_minus_1"): the level's
 * icon; an unknown name fails with the name.
 */
fun String.toIconRes(state: ItemState): Int {
    val level = removePrefix("level_").replace("minus_", "-").toIntOrNull()
    return CurrentLevelMapper.entries.firstOrNull { it.level == level }?.iconRes ?: error("No icon $this ($state)")
}
