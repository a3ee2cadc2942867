/*
 * Drives a multi-step language chooser: the screen sets a mode, the user taps a choice, and Next
 * either moves on or saves a source language. listItems combines the mode, the current selection
 * and profile progress, and rebuilds the choice list whenever any of the three changes.
 * selectLanguage stores the tapped item, and onNextButtonClicked reads that selection with the
 * mode to send navigation actions through actions. In source-language mode it first saves the
 * choice through userRepository and may change the user's level. setMode must be called before any
 * items appear, and nextJob plus isUpdateInProgress keep one Next tap in flight at a time.
 */
package com.belriria.student.feature.dashboard.language_chooser

import androidx.lifecycle.viewModelScope
import settings.AppSettingsRepository
import base.BaseViewModel
import com.belriria.student.R
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.core.LanguageResMapper.sourceLanguagesFor
import com.belriria.student.model.core.LanguageResMapper.sortedSourceLanguages
import com.belriria.student.model.user.User
import com.belriria.student.model.user.targetLanguagesFor
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import vibration.VibrationPattern.SELECTION as SelectionVibration
import vibration.Vibrator
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import n9.ChoiceItem
import n9.ItemState
import n9.ListItem
import profile.ProfileProgress
import profile.of
import resources.ResourceProvider
import analytics.Analytics
import analytics.AnalyticsEvent
import user.repository.UserRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import app.feature.languagechooser.LanguageChooserViewModel
import app.feature.languagechooser.ScreenActionCallback1
import app.feature.languagechooser.ScreenCallback1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The crash reporter and user repository go to BaseViewModel; the other unstored constructor
 * values are only passed into loadItems when listItems is built.
 */
internal class LanguageChooserViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    resourceProvider: ResourceProvider,
    appSettingsRepository: AppSettingsRepository,
    currentSourceLanguageCode: Provider<String>,
    private val analytics: Analytics,
    private val vibrator: Vibrator,
    private val userSettingsRepository: UserSettingsRepository,
) : BaseViewModel(crashlytics, userRepository), LanguageChooserViewModel {

    /**
     * Null until the user taps a selectable item; onNextButtonClicked suspends until this becomes
     * non-null.
     */
    private val _selectedItem = MutableStateFlow<ChoiceItem?>(null)
    override val selectedItem: StateFlow<ChoiceItem?> = _selectedItem.asStateFlow()

    /**
     * Null until setMode runs; listItems skips the null so no items are built before a mode is
     * known.
     */
    private val _languageChooserMode = MutableStateFlow<LanguageChooserMode?>(null)
    override val languageChooserMode: StateFlow<LanguageChooserMode?> = _languageChooserMode.asStateFlow()

    /**
     * Set true by onStart and reset by onCompletion of the source-language save, so it clears
     * after success, error or cancellation alike.
     */
    private val _isUpdateInProgress = MutableStateFlow(false)
    override val isUpdateInProgress: StateFlow<Boolean> = _isUpdateInProgress.asStateFlow()

    override val actions: ActionChannel<LanguageChooserAction> = ActionChannels.create(this)

    /**
     * Holds the coroutine from the last accepted Next tap; while it is active, further taps are
     * dropped.
     */
    private var nextJob: Job? = null

    /**
     * Null means progress is not known yet; loadItems then marks target and course items as new,
     * and selectLanguage ignores new items, so nothing in those modes can be picked until progress
     * is set.
     */
    internal val profileProgress = MutableStateFlow<ProfileProgress?>(null)

    /**
     * SharingStarted.Eagerly starts collecting at construction, and the list stays empty until a
     * mode arrives; each change re-runs loadItems, which fetches the current user again.
     */
    override val listItems: StateFlow<List<ListItem>> =
        combine(languageChooserMode.filterNotNull(), _selectedItem, profileProgress) { mode, selected, progress ->
            loadItems(mode, selected, progress, userRepository, currentSourceLanguageCode, resourceProvider, appSettingsRepository)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The mode is stored first so that listItems rebuilds for it; the screen callback runs for
     * every mode except source-language mode.
     */
    override fun setMode(mode: LanguageChooserMode) {
        _languageChooserMode.value = mode
        if (mode !is LanguageChooserMode.SourceLanguageMode) {
            runScoped(ScreenCallback1(this, 0))
        }
    }

    /** The user's progress in each language, once. */
    internal fun observeLanguageProgress(): Flow<ProfileProgress> = flow { emit(userRepository.getProfileProgress()) }

    /** [flow] with the default error handling, whose retry runs [handler] again. */
    internal fun <T> observeWithHandler(flow: Flow<T>, handler: (ViewModelScope) -> Any?): Flow<T> =
        flow.handleErrors { { _: Throwable -> runScoped(handler) } }

    /**
     * Only a ChoiceItem that is not marked new and is in DEFAULT state is accepted, so disabled
     * items, the already selected item and non-choice list items change nothing and cause no
     * vibration.
     */
    override fun selectLanguage(item: ListItem) {
        when (item) {
            is ChoiceItem -> if (!item.isNewLanguage && item.state == ItemState.DEFAULT) {
                _selectedItem.value = item
                vibrator.vibrate(SelectionVibration)
            }
            else -> Unit
        }
    }

    /**
     * Returns at once when a save is running or an earlier tap's job has not finished.
     */
    override fun onNextButtonClicked() {
        // Only the source-language branch sets this flag; repeat taps are also ignored while an
        // earlier tap is still being handled or waiting for a selection.
        if (isUpdateInProgress.value || nextJob?.isActive == true) return

        // The job waits for a selection, so a Next tap made before any choice still keeps nextJob
        // active and goes ahead as soon as an item is selected.
        nextJob = viewModelScope.launch {
            val selected = selectedItem.filterNotNull().first()
            val mode = languageChooserMode.first()

            when (mode) {
                is LanguageChooserMode.TargetLanguageMode -> {
                    // A target language with courses opens the course list; one without courses is
                    // tracked and navigates on directly. shouldLearnNewLessons falls back to true
                    // when progress is missing or has no entry for the language.
                    val target = selected.language as TargetLanguage
                    if (target.courses.isNotEmpty()) {
                        actions.send(LanguageChooserAction.ShowCourses(target))
                    } else {
                        analytics.track(AnalyticsEvent.TargetLanguageSelected(target.code.uppercase()))
                        actions.send(LanguageChooserAction.NavigateNext(
                            target = selected.language as TargetLanguage,
                            shouldLearnNewLessons = profileProgress.value?.of((selected.language as TargetLanguage).languageId)?.isNew ?: true,
                        ))
                    }
                }
                is LanguageChooserMode.CourseTypeMode -> {
                    val selectedCourse = selected.course
                    // When the course is null or has no sub-courses, it is tracked under the
                    // target language's code and navigation goes ahead. When it has sub-courses,
                    // those are shown instead.
                    if (selectedCourse?.subCourses == null) {
                        analytics.track(AnalyticsEvent.TargetLanguageSelected(mode.selectedTargetLanguage.code.uppercase()))
                        // The chosen course is attached to a copy of the target language, so the
                        // mode's own value is left unchanged.
                        val target = mode.selectedTargetLanguage.copy(course = selected.course)
                        actions.send(LanguageChooserAction.NavigateNext(
                            target = target,
                            shouldLearnNewLessons = profileProgress.value?.of(selected.course!!.courseRes.languageId)?.isNew ?: true,
                        ))
                    } else {
                        val target = mode.selectedTargetLanguage.copy(course = selected.course)
                        actions.send(LanguageChooserAction.ShowSubCourses(target))
                    }
                }
                is LanguageChooserMode.CourseChooserMode -> {
                    // Analytics here uses the course's own code rather than the target language's,
                    // and only when a course and its resource are present.
                    val selectedCourse = selected.course
                    selectedCourse?.courseRes?.let {
                        analytics.track(AnalyticsEvent.TargetLanguageSelected(it.code.uppercase()))
                    }
                    val target = mode.selectedTargetLanguage.copy(course = selected.course)
                    actions.send(LanguageChooserAction.NavigateNext(
                        target = target,
                        shouldLearnNewLessons = profileProgress.value?.of(selected.course!!.courseRes.languageId)?.isNew ?: true,
                    ))
                }
                is LanguageChooserMode.SourceLanguageMode -> {
                    // The save flow raises the progress flag on start; its emitted users are
                    // handed to emitUser, and collect keeps this job active until the flow
                    // completes.
                    val sourceLang = selected.language as SourceLanguage
                    userRepository.setSourceLanguage(mode.selectedTargetLanguage, sourceLang)
                        .onStart { _isUpdateInProgress.value = true }
                        // the inner lambda retries this step after an error (onNextButtonClicked again)
                        .handleErrors { { _: Throwable -> runScoped(ScreenActionCallback1(this@LanguageChooserViewModelImpl, 0)) } }
                        .onCompletion { _isUpdateInProgress.value = false }
                        .collect { user ->
                            emitUser(user, selected, mode)
                        }
                }
                else -> throw IllegalArgumentException("Invalid LanguageChooser mode: $mode")
            }
        }
    }

    /**
     * Tracks the source language, then takes one of three paths. A kids course sets the kids flag,
     * moves the level to -1 and reports NewLanguage(false). English after a kids course clears the
     * flag, resets the level to 0 and passes on mode.isNewLanguage. Any other choice reports that
     * value right away.
     */
    private suspend fun emitUser(user: User, selected: ChoiceItem, mode: LanguageChooserMode.SourceLanguageMode) {
        val sourceLangName = (selected.language as SourceLanguage).code
        analytics.track(AnalyticsEvent.SourceLanguageSelected(sourceLangName.uppercase()))

        // The English check compares the parent language, so a course under English counts as
        // English too.
        val targetIsEnglish = mode.selectedTargetLanguage.parentLanguageRes == LanguageRes.EN
        val isKidsCourse = mode.selectedTargetLanguage.isKidsCourse

        if (isKidsCourse) {
            userSettingsRepository.set(LessonIntroType.LAST_ENGLISH_IS_KIDS, true)
            userRepository.updateLevel(-1)
                .handleErrors { { _: Throwable -> runScoped(ScreenActionCallback1(this@LanguageChooserViewModelImpl, 0)) } }
                .collect { actions.send(LanguageChooserAction.NewLanguage(false)) }
        } else if (targetIsEnglish && userSettingsRepository.getBoolean(LessonIntroType.LAST_ENGLISH_IS_KIDS, false).first()) {
            userSettingsRepository.set(LessonIntroType.LAST_ENGLISH_IS_KIDS, false)
            userRepository.updateLevel(0)
                .handleErrors { { _: Throwable -> runScoped(ScreenActionCallback1(this@LanguageChooserViewModelImpl, 0)) } }
                .collect { actions.send(LanguageChooserAction.NewLanguage(mode.isNewLanguage)) }
        } else {
            actions.send(LanguageChooserAction.NewLanguage(mode.isNewLanguage))
        }
    }

    /**
     * Builds the item list for one mode; state marks an item SELECTED when it equals the current
     * selection, and isNewLanguage reflects whether progress is known.
     */
    private suspend fun loadItems(
        mode: LanguageChooserMode,
        selected: ChoiceItem?,
        progress: ProfileProgress?,
        userRepository: UserRepository,
        currentSourceLanguageCode: Provider<String>,
        resourceProvider: ResourceProvider,
        appSettingsRepository: AppSettingsRepository,
    ): List<ListItem> {
        val user = userRepository.getCurrentUser()
        return when (mode) {
            // The target mode is matched by equality, while the other modes are matched by type
            // because they carry a selected target language.
            LanguageChooserMode.TargetLanguageMode -> {
                val sourceCode = currentSourceLanguageCode.get()
                val languages = targetLanguagesFor(
                    currentSourceLanguageCode = sourceCode,
                    isPublicAdministrationMember = user.isPublicAdministrationMember,
                    isDktMember = user.isDktMember,
                    isNeptunMember = user.isNeptunMember,
                )
                // The safe cast gives null when the selection is a course or a source language, so
                // no target item is marked selected in that case.
                val selectedLang = selected?.language as? TargetLanguage
                languages.map { lang ->
                    ChoiceItem(
                        state = when {
                            // The disabled check comes first, so a disabled language is never
                            // shown as selected and gets the coming-soon description.
                            !lang.isEnabled -> ItemState.DISABLED
                            lang == selectedLang -> ItemState.SELECTED
                            else -> ItemState.DEFAULT
                        },
                        progress = if (lang.courses.isEmpty()) progress?.of(lang.languageId) else null,
                        isNewLanguage = progress == null,
                        descriptionResId = if (!lang.isEnabled) R.string.onboarding_item_coming_soon else null,
                        language = lang,
                    )
                }
            }
            is LanguageChooserMode.CourseTypeMode -> {
                // Selection is matched by course code rather than object equality, so a rebuilt
                // course with the same code stays highlighted.
                mode.selectedTargetLanguage.courses.map { course ->
                    ChoiceItem(
                        state = if (course.courseRes.code == selected?.course?.courseRes?.code) ItemState.SELECTED else ItemState.DEFAULT,
                        progress = progress?.of(course.courseRes.languageId),
                        isNewLanguage = progress == null,
                        descriptionResId = course.courseRes.descriptionResId,
                        course = course,
                    )
                }
            }
            is LanguageChooserMode.CourseChooserMode -> {
                // Returns no items when the target language has no chosen course or that course
                // has no sub-courses.
                val learnedCourse = mode.selectedTargetLanguage.course ?: return emptyList()
                val subCourses = learnedCourse.subCourses ?: return emptyList()
                subCourses.map { course ->
                    ChoiceItem(
                        state = if (course.courseRes.code == selected?.course?.courseRes?.code) ItemState.SELECTED else ItemState.DEFAULT,
                        progress = progress?.of(course.courseRes.languageId),
                        isNewLanguage = progress == null,
                        descriptionResId = course.courseRes.descriptionResId,
                        course = course,
                    )
                }
            }
            is LanguageChooserMode.SourceLanguageMode -> {
                // Languages are ordered from the target language's list, the user's current source
                // language and the app language, which is read once per rebuild.
                val sourceLanguages = sourceLanguagesFor(mode.selectedTargetLanguage)
                val sourceLanguagesWithRes = sortedSourceLanguages(
                    sourceLanguages = sourceLanguages,
                    resourceProvider = resourceProvider,
                    currentSourceLanguage = user.sourceLanguage?.languageRes,
                    appLanguage = appSettingsRepository.appLanguage.first(),
                )
                val selectedSourceLang = selected?.language as? SourceLanguage
                // isNewLanguage is always false here, so source languages can be picked even while
                // progress is still null.
                sourceLanguagesWithRes.map { lang ->
                    ChoiceItem(
                        if (lang == selectedSourceLang) ItemState.SELECTED else ItemState.DEFAULT,
                        progress?.takeIf { mode is LanguageChooserMode.TargetLanguageMode }?.of(lang.languageId),
                        false,
                        descriptionResId = lang.languageRes.descriptionResId,
                        language = lang,
                    )
                }
            }
        }
    }
}
