/*
 * Declares a drag-and-drop model: two observable lists, source and target, plus operations that
 * pick source items and insert, move, convert or remove placeholder entries in the target list.
 */
package dragdrop.model

import kotlinx.coroutines.flow.StateFlow
import exercise.ItemKind
import exercise.SourceItem
import exercise.TargetItem

interface DragAndDropModel {
    val sourceList: StateFlow<List<SourceItem>>
    val targetList: StateFlow<List<TargetItem>>

    fun changePlaceholderPositionInTargetList(fromPosition: Int, toPosition: Int)
    fun setSelection(index: Int, selected: Boolean)
    fun removeTargetItem(index: Int)
    fun selectSourceItem(index: Int)
    fun updateTargetState(state: ItemKind)
    fun clearPlaceholder()
    fun insertPlaceholder(index: Int)
    fun moveTargetItem(fromPosition: Int, toPosition: Int)
    fun removePlaceholders()
}
