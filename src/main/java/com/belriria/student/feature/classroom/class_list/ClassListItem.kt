package com.belriria.student.feature.classroom.class_list

import app.assignment.Assignment
import com.belriria.student.model.classroom.ClassroomClass
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage

/** A row of the class list: a class the user has joined, or the entry that joins another one. */
sealed class ClassListItem {
    data class Entry(val classroomClass: ClassroomClass) : ClassListItem() {
        /** What the row (ClassListItemBinding) shows: the class, its teacher's e-mail, language and pending assignments. */
        val className: String get() = classroomClass.name
        val email: String? get() = classroomClass.teacher.email
        val language: TargetLanguage get() = TargetLanguage(LanguageRes.fromCode(classroomClass.languageCode), emptyList(), true)
        val assignment: Assignment get() = Assignment(classroomClass.pendingAssignments)
    }
    data object Join : ClassListItem()
}
