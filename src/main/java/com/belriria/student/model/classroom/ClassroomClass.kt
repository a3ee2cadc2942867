package com.belriria.student.model.classroom

import java.io.Serializable

/** A class of the classroom service: found by its join [code], taught by [teacher] in [languageCode]. */
data class ClassroomClass(
    val id: String,
    val name: String,
    val code: String,
    val teacher: ClassroomTeacher,
    val languageCode: String,
    /** The class's pending assignments, for the class list. */
    val pendingAssignments: Int = 0,
    /** Set for a class run by an organisation's own service; such classes have no menu. */
    val dktClassInfo: DktClassInfo? = null,
) : Serializable {
    fun getDktInfo(): DktClassInfo? = dktClassInfo
}

data class ClassroomTeacher(val name: String, val email: String?) : Serializable

data class DktClassInfo(val organizationId: String) : Serializable
