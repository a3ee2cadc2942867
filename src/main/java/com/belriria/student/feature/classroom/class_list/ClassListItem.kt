package com.belriria.student.feature.classroom.class_list

import com.belriria.student.model.classroom.ClassroomClass

/** A row of the class list: a class the user has joined, or the entry that joins another one. */
sealed class ClassListItem {
    data class Entry(val classroomClass: ClassroomClass) : ClassListItem()
    data object Join : ClassListItem()
}
