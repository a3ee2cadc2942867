package com.belriria.student.model.core

import com.belriria.student.R

/** The languages of the app: their code (as the backend names them) and their name and description texts. */
enum class LanguageRes(val code: String, val nameResId: Int, val descriptionResId: Int) {
    EN("en", R.string.language_en, R.string.language_en_description),
    DE("de", R.string.language_de, R.string.language_de_description),
    ES("es", R.string.language_es, R.string.language_es_description),
    FR("fr", R.string.language_fr, R.string.language_fr_description),
    HU("hu", R.string.language_hu, R.string.language_hu_description);

    companion object {
        /** The language of [code]; English for an unknown code. */
        fun fromCode(code: String?): LanguageRes = entries.find { it.code == code } ?: EN
    }
}
