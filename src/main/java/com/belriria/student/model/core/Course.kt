package com.belriria.student.model.core

import app.selection.Selection

/** A course of a target language; a course may group specialised sub-courses. */
data class Course(
    val courseRes: CourseRes,
    val subCourses: List<Course>? = null,
) : Selection
