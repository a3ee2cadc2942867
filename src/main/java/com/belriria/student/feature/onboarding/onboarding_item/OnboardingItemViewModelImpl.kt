/*
 * Runs one onboarding list screen that the host reuses across five steps: target language, course
 * type, course chooser, source language and level. The host sets the step through
 * setOnboardingStep, and items rebuilds the list from that step and the current selection, giving
 * a header, the choice rows and sometimes a trailing row. Row clicks write the shared selection
 * flow. Continue reads the selection together with the step, saves the pick to the user
 * repository, tracks analytics and sends an action that names the next screen. The level step, and
 * kids courses, end in submitLevel, which saves the level, sets the lesson type and sends
 * OnboardingFinished, while isLoading and continueJob drop repeat taps.
 */
package com.belriria.student.feature.onboarding.onboarding_item

import androidx.lifecycle.viewModelScope
import com.belriria.student.R
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.model.core.Course
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.LanguageResMapper
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.targetLanguagesFor
import settings.AppSettingsRepository
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import user.repository.UserRepository
import javax.inject.Provider
import base.BaseViewModel
import app.selection.Selection
import analytics.Analytics
import analytics.AnalyticsEvent
import vibration.VibrationPattern.TAP as TapVibration
import vibration.Vibrator
import n9.ChoiceItem
import n9.CourseChooserHeader
import n9.CourseTypeHeader
import level.CurrentLevelMapper
import com.belriria.student.model.core.LessonType
import n9.DividerItem
import n9.EnglishLevelHeader
import n9.EnglishSourceLanguageHeader
import n9.FooterItem
import n9.FrenchLevelHeader
import n9.FrenchSourceLanguageHeader
import n9.GermanLevelHeader
import n9.GermanSourceLanguageHeader
import n9.HeaderItem
import n9.HungarianLevelHeader
import n9.HungarianSourceLanguageHeader
import n9.ItemState
import n9.ItemsContract
import n9.KidsSourceLanguageHeader
import n9.LevelItem
import n9.Level
import n9.NoneItem
import n9.SpanishLevelHeader
import n9.SpanishSourceLanguageHeader
import n9.SpecialCourseItem
import n9.SpecialCourseLevels
import n9.SpecialCourseSourceLanguageHeader
import n9.TargetLanguageHeader
import n9.TitleItem
import resources.ResourceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * crashlytics and userRepository are handed to BaseViewModel, and userRepository is used below
 * through it; currentSourceLanguageCode is a Provider, so it is read afresh each time the
 * target-language list is built.
 */
class OnboardingItemViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val resourceProvider: ResourceProvider,
    private val analytics: Analytics,
    private val currentSourceLanguageCode: Provider<String>,
    private val vibrator: Vibrator,
): BaseViewModel(crashlytics, userRepository), ItemsContract {
    /**
     * Every navigation and UI event leaves the view model through this one channel; actionEvents
     * exposes the same instance under a second name.
     */
    override val actions: ActionChannel<OnboardingItemAction> = ActionChannels.create(this)

    /**
     * Null means nothing is picked yet; setOnboardingStep resets it to null, and Continue suspends
     * until it holds a value.
     */
    private val _selectedItem = MutableStateFlow<Selection?>(null)
    override val selectedItem: StateFlow<Selection?> = _selectedItem.asStateFlow()

    /**
     * Stays null until the host calls setOnboardingStep, and items filters out null, so the list
     * stays empty until then.
     */
    private val step = MutableStateFlow<OnboardingItemStep?>(null)

    private val _isLoading = MutableStateFlow(false)
    /**
     * Holds the coroutine started by Continue so a second tap can see that the first is still
     * running.
     */
    private var continueJob: Job? = null
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Recomputed whenever the step or the selection changes, so a click re-renders the rows with
     * the new SELECTED state; loadStepItems suspends because it reads the user and the app
     * language.
     */
    override val items: StateFlow<List<n9.ListItem>> = combine(step.filterNotNull(), selectedItem) { step, selection ->
        loadStepItems(selection, step)
    }.stateIn(
        scope = viewModelScope,
        initialValue = emptyList(),
        started = sharingStarted,
    )

    val actionEvents: ActionChannel<OnboardingItemAction> = actions

    init {
        viewModelScope.launch {
            // Null is filtered before distinctUntilChanged, so picking A, moving to a new step
            // (which resets the selection to null) and picking A again sends only one
            // SelectionChanged.
            selectedItem.filterNotNull().distinctUntilChanged().collectLatest { selection ->
                actions.send(OnboardingItemAction.SelectionChanged)
            }
        }
    }

    /**
     * Expects the current selection to be a CurrentLevelMapper and saves its level first; if that
     * save fails, handleError gets a retry that replays the same choice, and nothing else runs.
     */
    override fun onChangeOrKeepSourceLanguageChoice(choice: Choice) {
        viewModelScope.launch {
            val level = (selectedItem.value as CurrentLevelMapper).level
            runCatching { userRepository.updateLevel(level).first() }
                .onFailure { return@launch handleError(it) { onChangeOrKeepSourceLanguageChoice(choice) } }

            when (choice) {
                // Switching sets English as the source language and reports it before finishing;
                // every other choice only finishes.
                Choice.CHANGE_SOURCE_TO_TARGET_LANGUAGE -> {
                    val newSourceLanguage = SourceLanguage(LanguageRes.EN)
                    userRepository.setSourceLanguage(newSourceLanguage)
                    actions.send(OnboardingItemAction.SourceLanguageChanged(newSourceLanguage))
                    proceedToNextStep()
                }
                else -> proceedToNextStep()
            }
        }
    }

    /**
     * All clicks are ignored while a level is being saved.
     */
    override fun onItemClicked(item: n9.ListItem) {
        if (isLoading.value) {
            return
        }

        when (item) {
            is ChoiceItem -> {
                // Only DEFAULT rows change the selection, so disabled rows and the row already
                // selected leave it as is, but any ChoiceItem still vibrates; a row that carries
                // both a language and a course selects the language.
                if (item.state == ItemState.DEFAULT) {
                    if (item.language != null) {
                        _selectedItem.value = item.language
                    } else {
                        _selectedItem.value = item.course
                    }
                }
                vibrator.vibrate(TapVibration)
            }
            is TitleItem -> actions.send(OnboardingItemAction.TitleItemClicked)
            is LevelItem -> {
                _selectedItem.value = item.level
                vibrator.vibrate(TapVibration)
            }
            is NoneItem -> _selectedItem.value = item
            is FooterItem, is HeaderItem, is DividerItem -> { }
        }
    }

    override fun onContinueButtonClicked() {
        // Repeat taps are ignored while an earlier tap is still being handled or waiting for a selection.
        if (isLoading.value || continueJob?.isActive == true) {
            return
        }

        continueJob = viewModelScope.launch {
            // Both waits suspend until a value exists, so continueJob stays active and blocks
            // further taps. Each branch casts the selection to the type that step's rows put into
            // it.
            val selection = selectedItem.filterNotNull().first()
            val currentStep = step.filterNotNull().first()

            when (currentStep) {
                is OnboardingItemStep.CourseTypeStep -> {
                    val course = selection as Course
                    // A course without sub-courses is the final pick: it is stored on a copy of
                    // the target language, and one event reports the updated language's code while
                    // the mapper event is built from the original target language.
                    if (course.subCourses == null) {
                        val targetLanguage = currentStep.selectedTargetLanguage
                        val updatedTargetLanguage = targetLanguage.copy(course = course)
                        userRepository.setTargetLanguage(updatedTargetLanguage)
                        analytics.track(AnalyticsEvent.TargetLanguageSelected(updatedTargetLanguage.code.uppercase()))
                        analytics.track(LanguageResMapper.toAnalyticsEvent(targetLanguage))
                        actions.send(OnboardingItemAction.OpenSourceLanguage(updatedTargetLanguage))

                    } else {
                        // The copy passed on carries the parent course, and the chooser step lists
                        // that course's subCourses.
                        actions.send(OnboardingItemAction.OpenCourseChooser(currentStep.selectedTargetLanguage.copy(course = course)))
                    }
                }
                is OnboardingItemStep.CourseChooserStep -> {
                    val course = selection as Course
                    val updatedTargetLanguage = currentStep.selectedTargetLanguage.copy(course = course)
                    userRepository.setTargetLanguage(updatedTargetLanguage)
                    // Here the course's own code is reported, not the language code.
                    analytics.track(AnalyticsEvent.TargetLanguageSelected(course.courseRes.code.uppercase()))
                    actions.send(OnboardingItemAction.OpenSourceLanguage(updatedTargetLanguage))
                }
                is OnboardingItemStep.SourceLanguageStep -> {
                    val sourceLanguage = selection as SourceLanguage
                    // A signed-in user's pair goes to the backend: its error is shown, Continue again its retry.
                    runCatching { userRepository.setSourceLanguage(sourceLanguage) }
                        .onFailure { return@launch handleError(it, ::onContinueButtonClicked) }
                    analytics.track(AnalyticsEvent.SourceLanguageSelected(sourceLanguage.code.uppercase()))
                    actions.send(OnboardingItemAction.SourceLanguageChanged(sourceLanguage))
                    // Kids courses skip the level screen and are saved at LEVEL_MINUS_1's level.
                    if (currentStep.selectedTargetLanguage.isKidsCourse) {
                        submitLevel(CurrentLevelMapper.LEVEL_MINUS_1.level)
                    } else {
                        actions.send(OnboardingItemAction.OpenLanguageLevel(currentStep.selectedTargetLanguage, sourceLanguage))
                    }
                }
                is OnboardingItemStep.LanguageLevelStep -> {
                    // A Level is saved with its number. NoneItem is tracked as -1 and submitted as
                    // null, which skips the backend save. Any other selection does nothing, and
                    // the job simply ends.
                    if (selection is Level) {
                        analytics.track(AnalyticsEvent.LanguageLevelSelected(selection.level))
                        submitLevel(selection.level)
                    } else if (selection is NoneItem) {
                        analytics.track(AnalyticsEvent.LanguageLevelSelected(-1))
                        submitLevel(null)
                    }
                }
                is OnboardingItemStep.TargetLanguageStep -> {
                    val targetLanguage = selection as TargetLanguage
                    // Languages that have courses first need a course type; languages without
                    // courses are saved and go straight to the source language.
                    if (targetLanguage.courses.isNotEmpty()) {
                        actions.send(OnboardingItemAction.OpenCourseType(targetLanguage))
                    } else {
                        userRepository.setTargetLanguage(targetLanguage)
                        analytics.track(LanguageResMapper.toAnalyticsEvent(targetLanguage))
                        analytics.track(AnalyticsEvent.TargetLanguageSelected(targetLanguage.code.uppercase()))
                        actions.send(OnboardingItemAction.OpenSourceLanguage(targetLanguage))
                    }
                }
            }
        }
    }

    override fun setOnboardingStep(argument: OnboardingItemStep) {
        // The host moves one view model from step to step: each step starts with no pick.
        _selectedItem.value = null
        step.value = argument
    }

    /**
     * isLoading blocks clicks and Continue while this runs. On a failed save it is cleared before
     * the retry is offered, so the user can tap again.
     */
    private fun submitLevel(level: Int?) {
        viewModelScope.launch {
            _isLoading.value = true
            if (level != null) {
                // A signed-in user's level goes to the backend: its error is shown, the same save its retry.
                runCatching { userRepository.updateLevel(level).first() }
                    .onFailure { _isLoading.value = false; return@launch handleError(it) { submitLevel(level) } }
            }
            // The story intro leads a learner who knows some of the language into the placement test.
            appSettingsRepository.setLessonType(if ((level ?: 0) > 0) LessonType.PLACEMENT_TEST else LessonType.ONBOARDING_LESSON)
            // Examples: level 4 gives PLACEMENT_TEST, while null (taken as 0) or 0 gives
            // ONBOARDING_LESSON.
            _isLoading.value = false
            proceedToNextStep()
        }
    }

    private fun proceedToNextStep() {
        // Launched on its own so callers do not wait for the send.
        viewModelScope.launch {
            actions.send(OnboardingItemAction.OnboardingFinished)
        }
    }

    /**
     * The list is a header for the step, then its choices, and for the target-language step a
     * trailing TitleItem. Unsupported languages throw InvalidTargetLanguageException.
     */
    private suspend fun loadStepItems(selectedItem: Selection?, step: OnboardingItemStep): List<n9.ListItem> {
        val listItems = mutableListOf<n9.ListItem>()

        listItems.add(
            when (step) {
                is OnboardingItemStep.SourceLanguageStep -> {
                    val selectedCourse = step.selectedTargetLanguage
                    // The source header is chosen by parent language. English special courses get
                    // either the kids header or a header named after the CourseRes with the same
                    // code; if no code matches, IllegalArgumentException is thrown.
                    when (selectedCourse.parentLanguageRes) {
                        LanguageRes.HU -> HungarianSourceLanguageHeader
                        LanguageRes.EN -> {
                            if (selectedCourse.isSpecialCourse) {
                                if (selectedCourse.isKidsCourse) {
                                    KidsSourceLanguageHeader
                                } else {
                                    val course = CourseRes.entries.firstOrNull { it.code == selectedCourse.code }
                                    course?.let { SpecialCourseSourceLanguageHeader(it.nameResId) } ?:
                                        throw IllegalArgumentException("There is no onboarding title for this course: ${selectedCourse.code}")
                                }
                            } else {
                                EnglishSourceLanguageHeader
                            }
                        }
                        LanguageRes.ES -> SpanishSourceLanguageHeader
                        LanguageRes.FR -> FrenchSourceLanguageHeader
                        LanguageRes.DE -> GermanSourceLanguageHeader
                        else -> throw InvalidTargetLanguageException()
                    }
                }
                is OnboardingItemStep.LanguageLevelStep -> {
                    // Codes outside these five are valid only for special courses, which share one
                    // header.
                    when (step.selectedTargetLanguage.code) {
                        LanguageRes.EN.code -> EnglishLevelHeader
                        LanguageRes.ES.code -> SpanishLevelHeader
                        LanguageRes.FR.code -> FrenchLevelHeader
                        LanguageRes.HU.code -> HungarianLevelHeader
                        LanguageRes.DE.code -> GermanLevelHeader
                        else -> if (step.selectedTargetLanguage.isSpecialCourse) { SpecialCourseItem } else { throw InvalidTargetLanguageException() }
                    }
                }
                is OnboardingItemStep.CourseChooserStep -> CourseChooserHeader
                is OnboardingItemStep.TargetLanguageStep -> TargetLanguageHeader
                is OnboardingItemStep.CourseTypeStep -> CourseTypeHeader
            }
        )
        listItems.addAll(getChoicesForStep(step, selectedItem))

        if (step is OnboardingItemStep.TargetLanguageStep) {
            listItems.add(TitleItem)
        }

        return listItems.toList()
    }

    /**
     * The order matters: the level step takes prefixes of this list, so a language offers its
     * first n levels.
     */
    private val allSelectableLevels = listOf(
        CurrentLevelMapper.LEVEL_0,
        CurrentLevelMapper.LEVEL_2,
        CurrentLevelMapper.LEVEL_4,
        CurrentLevelMapper.LEVEL_6,
        CurrentLevelMapper.LEVEL_9
    )

    private suspend fun getChoicesForStep(step: OnboardingItemStep, selectedItem: Selection?): List<n9.ListItem> {
        // Read on each rebuild, so membership flags and the saved source language come from the
        // current user.
        val user = userRepository.getCurrentUser()

        if (step is OnboardingItemStep.TargetLanguageStep) {
            val currentSourceLanguageCode = this.currentSourceLanguageCode.get()
            return targetLanguagesFor(
                currentSourceLanguageCode,
                user.isPublicAdministrationMember,
                user.isDktMember,
                user.isNeptunMember
            ).map { targetLanguage ->
                ChoiceItem(
                    state = when {
                        // The disabled check comes first, so a disabled language never shows as
                        // selected. Disabled rows also get the coming-soon description.
                        !targetLanguage.isEnabled -> ItemState.DISABLED
                        targetLanguage == selectedItem -> ItemState.SELECTED
                        else -> ItemState.DEFAULT
                    },
                    descriptionResId = if (!targetLanguage.isEnabled) R.string.onboarding_item_coming_soon else null,
                    language = targetLanguage
                )
            }

        } else if (step is OnboardingItemStep.CourseTypeStep) {
            val courses = step.selectedTargetLanguage.courses
            return courses.toCourseItems(selectedItem as? Course)
        } else if (step is OnboardingItemStep.CourseChooserStep) {
            val selectedCourse = step
                .selectedTargetLanguage
                .course

            // Gives an empty list when no course is set or the course has no sub-courses.
            return selectedCourse?.subCourses?.toCourseItems(selectedItem as? Course).orEmpty()
        } else if (step is OnboardingItemStep.SourceLanguageStep) {
            val targetLanguage = LanguageResMapper.sourceLanguagesFor(step.selectedTargetLanguage)
            // Sorting uses the resource provider, the user's existing source language and the app
            // language's current first value.
            return LanguageResMapper.sortedSourceLanguages(targetLanguage, resourceProvider, user.sourceLanguage?.languageRes, appSettingsRepository.appLanguage.first()).map { sourceLanguage ->
                ChoiceItem(
                    state = if (sourceLanguage == selectedItem) ItemState.SELECTED else ItemState.DEFAULT,
                    descriptionResId = sourceLanguage.languageRes.descriptionResId,
                    language = sourceLanguage
                )
            }
        } else {
            val selectedTargetLanguage = (step as OnboardingItemStep.LanguageLevelStep).selectedTargetLanguage

            // Example: ES takes subList(0, 2), giving LEVEL_0 and LEVEL_2; HU gets only LEVEL_0,
            // DE the first four and EN all five. A special course uses the modules of the
            // SpecialCourseLevels entry with the same language code.
            val levels = when(selectedTargetLanguage.code) {
                LanguageRes.EN.code -> allSelectableLevels
                LanguageRes.ES.code -> allSelectableLevels.subList(0, 2)
                LanguageRes.FR.code -> allSelectableLevels.subList(0, 2)
                LanguageRes.DE.code -> allSelectableLevels.subList(0, 4)
                LanguageRes.HU.code -> allSelectableLevels.subList(0, 1)
                else -> {
                    if (selectedTargetLanguage.isSpecialCourse) {
                        SpecialCourseLevels.entries.firstOrNull { selectedTargetLanguage.code == it.languageCode }?.modules ?:
                        throw InvalidTargetLanguageException()
                    } else {
                        throw InvalidTargetLanguageException()
                    }
                }
            }.map { level ->
                LevelItem(
                    state = if (selectedItem == level) ItemState.SELECTED else ItemState.DEFAULT,
                    level = level
                )
            }

            // Special courses offer no "none" row; other languages get it first, so Spanish shows
            // None, LEVEL_0, LEVEL_2.
            if (selectedTargetLanguage.isSpecialCourse) {
                return levels
            } else {
                return listOf(NoneItem(
                    state = if (selectedItem is NoneItem) {
                        ItemState.SELECTED
                    } else {
                        ItemState.DEFAULT
                    }
                )) + levels
            }
        }
    }

    /**
     * Rows are matched by courseRes code, so a different Course instance with the same code still
     * shows as selected.
     */
    private fun List<Course>.toCourseItems(selectedCourse: Course?) = map { course ->
        ChoiceItem(
            state = if (course.courseRes.code == selectedCourse?.courseRes?.code) ItemState.SELECTED else ItemState.DEFAULT,
            descriptionResId = course.courseRes.descriptionResId,
            course = course
        )
    }
}
