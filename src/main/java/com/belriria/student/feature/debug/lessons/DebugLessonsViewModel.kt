package com.belriria.student.feature.debug.lessons

import base.BaseView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import model.IdentifiableItem

/** The debug lesson picker: exercise types or debug lessons to pick one of, and the start. */
interface DebugLessonsViewModel : BaseView {
    val navigationCommand: Flow<NavigationCommand>
    val selectedItem: StateFlow<IdentifiableItem?>
    val typeList: StateFlow<List<TypeItem>>
    fun setMode(mode: Int)
    fun selectItem(item: TypeItem)
    fun onStartButtonClicked()
}

/** A row of the picker. */
data class TypeItem(val isSelected: Boolean, val item: IdentifiableItem)

sealed class NavigationCommand {
    /** Starts the picked item as [lesson]'s kind of lesson. */
    data class StartLesson(val lesson: com.belriria.student.model.core.DebugLesson) : NavigationCommand()
}
