package exercise

/** How an item of the answer row is drawn: placed, the gap a dragged word would fill, or evaluated. */
enum class ItemKind { ITEM, PLACEHOLDER, CORRECT, INCORRECT }

/** A word to drag into the answer row; selected while picked or placed. */
data class SourceItem(
    val id: Long,
    val label: String,
    val selected: Boolean = false,
)

/** A word of the answer row; it has its source word's id. */
data class TargetItem(
    val id: Long,
    val label: String,
    val kind: ItemKind = ItemKind.ITEM,
)
