package com.belriria.student.feature.dashboard.language_chooser

import com.belriria.student.model.core.TargetLanguage
import java.io.Serializable

/** The chooser's step: target language, course type, sub-course (of the target's course) or source language. */
sealed class LanguageChooserMode : Serializable {
    data object TargetLanguageMode : LanguageChooserMode()
    data class CourseTypeMode(val selectedTargetLanguage: TargetLanguage) : LanguageChooserMode()
    data class CourseChooserMode(val selectedTargetLanguage: TargetLanguage) : LanguageChooserMode()
    data class SourceLanguageMode(val selectedTargetLanguage: TargetLanguage, val isNewLanguage: Boolean) : LanguageChooserMode()
}

/** What the chooser asks its screen to do. */
sealed class LanguageChooserAction {
    data class NavigateNext(val target: TargetLanguage, val shouldLearnNewLessons: Boolean) : LanguageChooserAction()
    data class ShowCourses(val target: TargetLanguage) : LanguageChooserAction()
    data class ShowSubCourses(val target: TargetLanguage) : LanguageChooserAction()
    data class NewLanguage(val isNewLanguage: Boolean) : LanguageChooserAction()
}
