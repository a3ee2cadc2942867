package com.belriria.student.feature.dashboard.learning.exercise.drag_and_drop

/** What the user does with the words: options are the source words, items those of the answer row. */
sealed class DragAndDropEvent {
    data class DragStarted(val index: Int) : DragAndDropEvent()
    data object DragCancelled : DragAndDropEvent()
    data object DragEnded : DragAndDropEvent()

    /** The dragged source word [from] is over position [to] of the answer row. */
    data class OptionMoved(val from: Int, val to: Int) : DragAndDropEvent()
    data class PlaceholderChanged(val from: Int, val to: Int) : DragAndDropEvent()
    data class ItemMoved(val from: Int, val to: Int) : DragAndDropEvent()

    /** A tap on a source word puts it at the end of the answer row. */
    data class OptionAdded(val index: Int) : DragAndDropEvent()
    data class ItemRemoved(val index: Int) : DragAndDropEvent()
}
