package draganddrop

import dragdrop.model.DragAndDropModel
import dragdrop.model.DragAndDropModelImpl
import exercise.SourceItem
import kotlinx.coroutines.CoroutineScope

/** Makes the word lists of a drag-and-drop exercise. */
class DragAndDropModelFactory {
    fun create(scope: CoroutineScope, sourceList: List<SourceItem>): DragAndDropModel = DragAndDropModelImpl(scope, sourceList)
}
