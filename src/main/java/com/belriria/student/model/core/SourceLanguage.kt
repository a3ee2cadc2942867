package com.belriria.student.model.core

/** The language the user learns from (the app's texts and translations). */
data class SourceLanguage(val languageRes: LanguageRes) {
    val code: String get() = languageRes.code
}
