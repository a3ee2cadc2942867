package com.belriria.student.feature.onboarding.onboarding_item

import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage

/** The wizard's steps: target language, then course type and sub-course, source language, level. */
sealed class OnboardingItemStep {
    data object TargetLanguageStep : OnboardingItemStep()
    data class CourseTypeStep(val selectedTargetLanguage: TargetLanguage) : OnboardingItemStep()
    data class CourseChooserStep(val selectedTargetLanguage: TargetLanguage) : OnboardingItemStep()
    data class SourceLanguageStep(val selectedTargetLanguage: TargetLanguage) : OnboardingItemStep()
    data class LanguageLevelStep(val selectedTargetLanguage: TargetLanguage) : OnboardingItemStep()
}

/** What the wizard asks its host to do: open the next step, or end the onboarding. */
sealed class OnboardingItemAction {
    data object SelectionChanged : OnboardingItemAction()
    data object TitleItemClicked : OnboardingItemAction()
    data class OpenCourseType(val targetLanguage: TargetLanguage) : OnboardingItemAction()
    data class OpenCourseChooser(val targetLanguage: TargetLanguage) : OnboardingItemAction()
    data class OpenSourceLanguage(val targetLanguage: TargetLanguage) : OnboardingItemAction()
    data class OpenLanguageLevel(val targetLanguage: TargetLanguage, val sourceLanguage: SourceLanguage) : OnboardingItemAction()
    data class SourceLanguageChanged(val sourceLanguage: SourceLanguage) : OnboardingItemAction()
    data object OnboardingFinished : OnboardingItemAction()
}

/** A step was given a language the wizard has no list for. */
class InvalidTargetLanguageException : IllegalArgumentException("No onboarding list for this target language")
