package com.belriria.student.model.core

import app.selection.Selection

/** The language the user learns from (the app's texts and translations). */
data class SourceLanguage(val languageRes: LanguageRes) : Selection {
    val code: String get() = languageRes.code

    /** The id of the course of the same code, if any (0 otherwise). */
    val languageId: Int get() = CourseRes.fromCode(code)?.languageId ?: 0
}
