package app.fillthegap

/**
 * How the card fill-the-gap exercise's answers sheet shows: whether it is shown, may be dragged and collapsed,
 * and the text's bottom padding (px) below it.
 */
data class ExerciseMetaInfo(
    val isVisible: Boolean,
    val isDraggable: Boolean,
    val isCollapsible: Boolean,
    val bottomPadding: Int,
)
