package com.belriria.student.model.core

import app.selection.Selection

/**
 * A language the user learns: its language, the courses it offers ([single]: one course at a time), and
 * the [course] chosen, if any. Its code is the chosen course's code, else the language's.
 */
data class TargetLanguage(
    val parentLanguageRes: LanguageRes,
    val courses: List<Course>,
    val single: Boolean,
    val course: Course? = null,
    val isEnabled: Boolean = true,
) : Selection {
    val code: String get() = course?.courseRes?.code ?: parentLanguageRes.code

    val nameResId: Int get() = course?.courseRes?.nameResId ?: parentLanguageRes.nameResId

    /** The id progress is kept under: the chosen course's, else the language's main course's. */
    val languageId: Int get() = (course?.courseRes ?: CourseRes.fromCode(parentLanguageRes.code))?.languageId ?: 0

    val isKidsCourse: Boolean get() = course?.courseRes == CourseRes.EN_KIDS

    val isSpecialCourse: Boolean get() = course?.courseRes?.isSpecial == true

    /** The language's icon where it is the chosen one (the Learn header, class lists). */
    val selectedIconRes: Int get() = com.belriria.student.R.drawable.ic_language_selected
}
