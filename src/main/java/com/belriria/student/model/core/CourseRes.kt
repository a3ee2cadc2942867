/*
 * Lists each course with the code the backend uses, the id its progress is kept under, and its
 * name and description texts. fromCode turns a code back into a course. SourceLanguage and
 * TargetLanguage get their languageId through fromCode, and use 0 when no course has the code.
 */
package com.belriria.student.model.core

import com.belriria.student.R

/**
 * The courses of a target language: their code (as the backend names them), the id of the language the
 * course's progress is kept under, and their name and description texts.
 */
enum class CourseRes(
    val code: String,
    val languageId: Int,
    val nameResId: Int,
    val descriptionResId: Int,
    val isSpecial: Boolean = false,
) {
    /**
     * Each languageId here is distinct, from 1 to 14.
     */
    EN("en", 1, R.string.course_en, R.string.course_en_description),
    /**
     * All special courses share one description text. isSpecial lets LanguageResMapper keep
     * English itself among the source languages.
     */
    EN_SP("en-sp", 2, R.string.course_en_sp, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_BUSINESS("en-sp-business", 3, R.string.course_en_sp_business, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_MEDICAL("en-sp-medical", 4, R.string.course_en_sp_medical, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_LEGAL("en-sp-legal", 5, R.string.course_en_sp_legal, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_ACADEMY("en-sp-academy", 6, R.string.course_en_sp_academy, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_TOURISM("en-sp-tourism", 7, R.string.course_en_sp_tourism, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_IT("en-sp-it", 8, R.string.course_en_sp_it, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_TECHNICAL("en-sp-technical", 9, R.string.course_en_sp_technical, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_CATERING("en-sp-catering", 10, R.string.course_en_sp_catering, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_ENGINEERING("en-sp-engineering", 11, R.string.course_en_sp_engineering, R.string.course_en_sp_description, isSpecial = true),
    EN_SP_VETERINARY("en-sp-veterinary", 12, R.string.course_en_sp_veterinary, R.string.course_en_sp_description, isSpecial = true),
    /**
     * Not special. Through TargetLanguage.isKidsCourse, LanguageResMapper limits its source
     * languages to Hungarian or English.
     */
    EN_KIDS("en-kids", 13, R.string.course_en_kids, R.string.course_en_kids_description),
    EN_PA("en-pa", 14, R.string.course_en_pa, R.string.course_en_pa_description, isSpecial = true);

    companion object {
        /**
         * A linear search by exact, case-sensitive code. A null or unknown code gives null:
         * fromCode("de") is null, so SourceLanguage(DE).languageId is 0.
         */
        fun fromCode(code: String?): CourseRes? = entries.find { it.code == code }
    }
}
