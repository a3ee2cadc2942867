/*
 * Keeps the target list and a nullable picked source index in mutable state flows, and derives the
 * source list from both. Picking a source item sets the index, appends a placeholder for it and
 * then turns placeholders into ordinary items. Moves and removals rewrite the target list through
 * atomic updates.
 */
package dragdrop.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import exercise.ItemKind
import exercise.SourceItem
import exercise.TargetItem

class DragAndDropModelImpl(
    private val scope: CoroutineScope,
    private val initialSourceList: List<SourceItem>
) : DragAndDropModel {
    private val _targetList = MutableStateFlow<List<TargetItem>>(emptyList())
    override val targetList: StateFlow<List<TargetItem>> = _targetList.asStateFlow()

    /**
     * Index into initialSourceList of the picked item, or null when nothing is picked.
     */
    private val selectedIndex = MutableStateFlow<Int?>(null)

    // A source item counts as selected while it is picked or already placed in the target list.
    override val sourceList: StateFlow<List<SourceItem>> =
        combine(selectedIndex, targetList) { selectedIdx, targetItems ->
            val targetIds = targetItems.map { it.id }.toSet()
            initialSourceList.mapIndexed { index, item ->
                val selected = selectedIdx == index || targetIds.contains(item.id)
                // Keeps the same instance when the flag already matches, so only items whose flag
                // changes are copied.
                if (item.selected == selected) item else item.copy(selected = selected)
            }
        }.stateIn(scope, SharingStarted.Eagerly, initialSourceList)

    /**
     * Sets the kind of every target item, placeholders included, to the given state.
     */
    override fun updateTargetState(state: ItemKind) {
        _targetList.update { currentList ->
            currentList.map { it.copy(kind = state) }
        }
    }

    override fun clearPlaceholder() {
        _targetList.update { currentList ->
            currentList.map { item ->
                if (item.kind == ItemKind.PLACEHOLDER) {
                    item.copy(kind = ItemKind.ITEM)
                } else {
                    item
                }
            }
        }
    }

    /**
     * fromPosition indexes the source list, and the target entry with that item's id is moved to
     * toPosition. The work runs in a coroutine on the scope, so it may finish after this call
     * returns.
     */
    override fun changePlaceholderPositionInTargetList(fromPosition: Int, toPosition: Int) {
        scope.launch {
            val sourceItem = initialSourceList[fromPosition]
            val currentTarget = targetList.first()
            val placeholderIndex = currentTarget.indexOfFirst { it.id == sourceItem.id }
            // Nothing happens when the id is not in the target list or is already at toPosition.
            if (placeholderIndex >= 0 && placeholderIndex != toPosition) {
                moveTargetItem(placeholderIndex, toPosition)
            }
        }
    }

    override fun setSelection(index: Int, selected: Boolean) {
        // Deselecting clears the pick whatever index is passed.
        selectedIndex.value = if (selected) index else null
    }

    override fun removeTargetItem(index: Int) {
        _targetList.update { currentList ->
            val item = currentList.getOrNull(index)
            // An index outside the list leaves it unchanged.
            if (item != null) {
                currentList - item
            } else {
                currentList
            }
        }
        // The pick is cleared even when nothing was removed.
        selectedIndex.value = null
    }

    override fun insertPlaceholder(index: Int) {
        // An index outside the source list throws before the target list is touched.
        val sourceItem = initialSourceList[index]
        _targetList.update { currentList ->
            val existsInTarget = currentList.any { it.id == sourceItem.id }
            // Appends at the end; an id already present leaves the list unchanged.
            if (!existsInTarget) {
                currentList + listOf(
                    TargetItem(
                        id = sourceItem.id,
                        label = sourceItem.label,
                        kind = ItemKind.PLACEHOLDER
                    )
                )
            } else {
                currentList
            }
        }
    }

    override fun moveTargetItem(fromPosition: Int, toPosition: Int) {
        _targetList.update { currentList ->
            val item = currentList[fromPosition]
            val newList = currentList.toMutableList()
            newList.removeAt(fromPosition)
            newList.add(toPosition, item)
            newList.toList()
        }
    }

    /**
     * Drops every placeholder entry and keeps the remaining items in order.
     */
    override fun removePlaceholders() {
        _targetList.update { currentList ->
            currentList.filter { it.kind != ItemKind.PLACEHOLDER }
        }
    }

    /**
     * The order matters. The placeholder must be appended before clearPlaceholder runs, which then
     * turns it, and any other placeholder, into an ordinary item. A source item already in the
     * target list gets no new entry.
     */
    override fun selectSourceItem(index: Int) {
        setSelection(index, true)
        insertPlaceholder(index)
        clearPlaceholder()
    }
}
