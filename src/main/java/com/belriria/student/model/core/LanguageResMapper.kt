package com.belriria.student.model.core

import analytics.AnalyticsEvent
import resources.ResourceProvider

/** The source languages a target language can be learnt from, and their order in the wizard. */
object LanguageResMapper {

    /** The language (not the course) chosen, for the analytics. */
    fun toAnalyticsEvent(targetLanguage: TargetLanguage): AnalyticsEvent =
        AnalyticsEvent.TargetLanguageSelected(targetLanguage.parentLanguageRes.code.uppercase())

    /** Every language but the target's own; the kids course is learnt from Hungarian or English. */
    fun sourceLanguagesFor(targetLanguage: TargetLanguage): List<SourceLanguage> =
        LanguageRes.entries
            .filter { it != targetLanguage.parentLanguageRes || targetLanguage.isSpecialCourse }
            .filter { !targetLanguage.isKidsCourse || it == LanguageRes.HU || it == LanguageRes.EN }
            .map { SourceLanguage(it) }

    /** The user's current source language first, then the app's language, then the rest by name. */
    fun sortedSourceLanguages(
        sourceLanguages: List<SourceLanguage>,
        resourceProvider: ResourceProvider,
        currentSourceLanguage: LanguageRes?,
        appLanguage: LanguageRes,
    ): List<SourceLanguage> =
        sourceLanguages.sortedWith(
            compareBy<SourceLanguage> { it.languageRes != currentSourceLanguage }
                .thenBy { it.languageRes != appLanguage }
                .thenBy { resourceProvider.getString(it.languageRes.nameResId) }
        )
}
