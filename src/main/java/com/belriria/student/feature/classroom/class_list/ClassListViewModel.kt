package com.belriria.student.feature.classroom.class_list

import base.BaseView
import com.belriria.student.model.classroom.ClassroomClass
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/** The classes the user has joined; a tap opens a class, the join row the join form. */
interface ClassListViewModel : BaseView, MviViewModel<ClassListAction> {
    val items: StateFlow<List<ClassListItem>>
    fun reload()
    fun onClassClick(item: ClassListItem.Entry)
    fun onJoinClick()
}

sealed class ClassListAction {
    data class OpenClass(val classroomClass: ClassroomClass) : ClassListAction()
    data object OpenJoin : ClassListAction()
}
