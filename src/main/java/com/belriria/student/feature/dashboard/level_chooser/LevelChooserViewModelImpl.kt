/*
 * Backs a screen where the user either changes their current level or picks a level to open. Until
 * setMode is called, items keeps its 13 placeholder entries. The first mode alone decides the
 * initial selection and whether level 0 is applied at once. Every later mode still feeds the item
 * list, the cancel flag and the placement test button. Level rows are built from
 * CurrentLevelMapper.allLevelsFlow and the observed user into levelProgressions, where a separate
 * coroutine attaches LevelInfo from remote test content. Continuing either writes the level
 * through changeLevel, which holds isLoading, or sends OpenLevel with the chosen row's info.
 */
package com.belriria.student.feature.dashboard.level_chooser

import crash.CrashReporter
import action.ActionChannels
import content.ContentRepository
import user.repository.UserRepository
import base.BaseViewModel
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.user.User
import analytics.Analytics
import analytics.AnalyticsEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vibration.VibrationPattern as HapticPattern
import vibration.Vibrator
import analytics.Screen
import level.CurrentLevelMapper
import n9.HeaderItem
import n9.ItemState

class LevelChooserViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val contentRepository: ContentRepository,
    private val analytics: Analytics,
    private val vibrator: Vibrator,
) : BaseViewModel(crashlytics, userRepository),
    LevelChooserContract {

    /**
     * Starts as null, so each consumer below filters out null and waits for the first real user.
     */
    override val user: StateFlow<User?> = userRepository.observeUser(100).stateIn(viewModelScope, sharingStarted, null)

    override val actions = ActionChannels.create<LevelChooserAction>(this)

    /**
     * changeLevel sets this to true and clears it only when the change fails. After a successful
     * change it stays true while FinishLevelChooser is sent, which blocks item taps and continue
     * and keeps the screen non-cancelable.
     */
    private val _isLoading = MutableStateFlow(false)
    override val isLoading = _isLoading.asStateFlow()

    /**
     * Stays null until the first mode sets it or the user taps a row; onContinueButtonClicked
     * suspends while it is null.
     */
    private val selectedLevel = MutableStateFlow<CurrentLevelMapper?>(null)
    /**
     * Holds the last continue coroutine so that onContinueButtonClicked can tell whether an
     * earlier tap is still running.
     */
    private var continueJob: Job? = null
    /**
     * Null until the first user arrives. Each rebuild from the level flow sets every info to null,
     * and the content coroutines in init fill it back in.
     */
    private val levelProgressions = MutableStateFlow<LevelProgressionList?>(null)

    /**
     * Stays null until setMode; items, showPlacementTestButton and the continue branch all wait
     * for a non-null value.
     */
    private val _mode = MutableStateFlow<LevelChooserMode?>(null)
    override val mode = _mode.asStateFlow()

    // Only the first mode that is set
    private val firstMode = mode.filterNotNull().take(1)

    /**
     * Cancel is blocked while loading and while a default level is still to be set. For example,
     * loading false with ChangeLevel(isSetDefaultLevelNeeded = true) gives false. A null mode is
     * not ChangeLevel, so an idle screen with no mode yet gives true.
     */
    override val isCancelable: StateFlow<Boolean> = combine(isLoading, mode) { loading, mode ->
        !loading && !(mode is LevelChooserMode.ChangeLevel && mode.isSetDefaultLevelNeeded)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Hidden in SelectLevel mode and for public administration members. The !! is reached only
     * when targetLanguage is non-null, because a null targetLanguage makes the learnedCourse check
     * true first.
     */
    override val showPlacementTestButton: StateFlow<Boolean> =
        combine(mode.filterNotNull(), user.filterNotNull()) { mode, user ->
            !user.isPublicAdministrationMember && mode !is LevelChooserMode.SelectLevel &&
                (user.targetLanguage?.learnedCourse == null || !user.targetLanguage!!.isSpecialCourse)
        }.stateIn(viewModelScope, sharingStarted, false)

    /**
     * The first filter drops level -1 unless the user is currently on level -1. The stateIn seed
     * is 13 DEFAULT entries built from 0 to 12, shown until all four inputs have emitted.
     */
    override val items: StateFlow<List<HeaderItem>> = combine(
        selectedLevel,
        levelProgressions.filterNotNull(),
        mode.filterNotNull(),
        user.filterNotNull(),
    ) { selectedLevel, levelProgressions, mode, user ->
        levelProgressions.progressions.filter { level ->
            !(level.level == CurrentLevelMapper.LEVEL_MINUS_1.level && user.currentLevel != CurrentLevelMapper.LEVEL_MINUS_1.level)
        }.filter { level ->
            // A special course's levels (other than a DKT or public administration member's) are its modules.
            val targetLanguage = user.targetLanguage
            // SpecialCourse.entries.first throws if no course matches the target language code.
            user.isPublicAdministrationMember || user.isDktMember || targetLanguage == null || !targetLanguage.isSpecialCourse ||
                SpecialCourse.entries.first { targetLanguage.code == it.languageCode }.modules.any { level.level == it.level }
        }.map { level ->
            val state = when {
                // Disabled wins over selected. If level 3 is selected but the user is on level 2,
                // level 3 shows as DISABLED.
                !level.isEnabled -> ItemState.DISABLED
                selectedLevel != null && level.level == selectedLevel.level -> ItemState.SELECTED
                else -> ItemState.DEFAULT
            }
            val targetLanguage = user.targetLanguage
            // The icon is chosen in this order. Public administration members on a special course
            // get a resolved icon, named by the info's icon or by "level_<n>" when there is no
            // info yet. Other non-DKT users on a special course get the module's icon. Everyone
            // else gets the CurrentLevelMapper icon, and a missing icon there raises an error.
            val iconRes = when {
                user.isPublicAdministrationMember && targetLanguage != null && targetLanguage.isSpecialCourse ->
                    LevelIconResolver.resolve(level.info?.icon ?: "level_${level.level}", state)

                !user.isDktMember && targetLanguage != null && targetLanguage.isSpecialCourse ->
                    SpecialCourse.entries
                        .first { targetLanguage.code == it.languageCode }.modules
                        .first { level.level == it.level }.iconRes

                else -> CurrentLevelMapper.entries
                    .first { level.level == it.level }.iconRes
                    ?: error("Missing iconRes for ${user.targetLanguage?.code}")
            }
            // Level details are left out in SelectLevel mode.
            HeaderItem(
                state = state,
                title = level.title,
                subtitle = level.subtitle,
                false,
                false,
                level = level.level,
                iconRes = iconRes,
                details = if (mode !is LevelChooserMode.SelectLevel) level.nameDetails else null,
            )
        }
    }.stateIn(
        viewModelScope, SharingStarted.Eagerly,
        (0 until 13).map { HeaderItem(ItemState.DEFAULT, it) },
    )

    init {
        // Set default level if needed
        viewModelScope.launch {
            // firstMode emits once, so level 0 is applied without vibration at most once per view
            // model, and only for a first ChangeLevel mode that needs a default.
            firstMode
                .filterIsInstance<LevelChooserMode.ChangeLevel>()
                .filter { it.isSetDefaultLevelNeeded }
                .collectLatest {
                    changeLevel(0, false)
                }
        }

        // Set initial selected level
        viewModelScope.launch {
            // Runs once for the first mode. A default-level ChangeLevel preselects LEVEL_0 to
            // match the changeLevel(0, false) call above, and any other ChangeLevel preselects the
            // user's current level.
            firstMode.collectLatest { mode ->
                selectedLevel.value = when (mode) {
                    is LevelChooserMode.SelectLevel -> CurrentLevelMapper
                        .fromLevel(mode.previousLevelNameDetails.level)

                    is LevelChooserMode.ChangeLevel -> if (mode.isSetDefaultLevelNeeded) {
                        CurrentLevelMapper.LEVEL_0
                    } else {
                        CurrentLevelMapper.fromLevel(userRepository.getCurrentUser().currentLevel)
                    }
                }
            }
        }

        // Sync levels with localized name
        viewModelScope.launch {
            // A level is enabled up to the user's level. For example, currentLevel 2 enables
            // levels -1, 0, 1 and 2.
            combine(
                CurrentLevelMapper.allLevelsFlow,
                user.filterNotNull(),
            ) { levels, user ->
                levels.also { levels ->
                    levelProgressions.value = LevelProgressionList(
                        progressions = levels.mapIndexed { index, levelNameDetails ->
                            LevelProgression(
                                level = levelNameDetails.level,
                                title = levelNameDetails.title,
                                subtitle = levelNameDetails.subtitle,
                                isEnabled = user.currentLevel >= levelNameDetails.level,
                                info = null,
                                nameDetails = levelNameDetails,
                            )
                        },
                    )
                }
            }.collect()
        }

        // Attach level contents to the progressions
        viewModelScope.launch {
            // The branch is chosen once, from the first non-null user value. Until a user is
            // known, no branch runs.
            if (user.filterNotNull().first().isPublicAdministrationMember) {
                // Every new levelProgressions value triggers a fresh content fetch. Where the
                // content list repeats a level, distinctBy keeps only the first entry for that
                // level.
                launch {
                    levelProgressions.collect {
                        val contentList = contentRepository.getRemoteTestContentList()
                            .map { redundantList ->
                                redundantList.distinctBy { it.level }
                                    .map { LevelInfo.fromContent(it) }
                            }

                        // Clears all info before attaching contents, so levels with no content end
                        // up with a null info.
                        levelProgressions.update { list ->
                            list?.resetInfo()?.also {
                                contentList.withSuspend {
                                    it.updateWithContents(this)
                                }
                            }
                        }
                    }
                }
            } else {
                // Turns the user into the module levels of their special course, or into null for
                // DKT members and non-special courses. distinctUntilChanged restarts the inner
                // collection only when that list changes, and collectLatest cancels the previous
                // one.
                user.filterNotNull().map { user ->
                    when {
                        user.isDktMember -> null
                        // This branch checks learnedCourse.isSpecialCourse, whereas items checks
                        // targetLanguage.isSpecialCourse.
                        user.targetLanguage?.learnedCourse?.isSpecialCourse == true ->
                            SpecialCourse.entries.first { it.languageCode == user.targetLanguage!!.code }
                                .modules.map { it.level }

                        else -> null
                    }
                }.distinctUntilChanged().collectLatest { levels ->
                    coroutineScope {
                        levelProgressions.collect {
                            // For modules [1, 2] the fetched list is [final 1, test 1, final 2,
                            // test 2]. Where a test and its final test share a level, distinctBy
                            // keeps the final test because it comes first. A null test or final
                            // test content throws at the !!.
                            val contents = (levels?.let { levels ->
                                combine(
                                    levels.map { level ->
                                        contentRepository.getRemoteTestContent(level).combine(
                                            contentRepository.getRemoteFinalTestContent(level)
                                        ) { testContent, finalTestContent ->
                                            listOf(finalTestContent!!, testContent!!)
                                        }
                                    }
                                ) {
                                    // The per-module pairs are flattened into one list, kept in
                                    // module order.
                                    it.toList().flatten()
                                }
                            } ?: contentRepository.getRemoteTestContentList()).first()
                                .distinctBy { it.level }
                                .map { LevelInfo.fromContent(it) }

                            // Same reset-then-attach step as the public administration branch.
                            levelProgressions.update { list ->
                                list?.resetInfo()?.also {
                                    contents.withSuspend {
                                        it.updateWithContents(this)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null level is ignored. Unlike onItemClicked, this does not check loading or disabled
     * state.
     */
    override fun onLevelSelected(level: Int?) {
        if (level != null) selectedLevel.value = CurrentLevelMapper.fromLevel(level)
    }

    override fun onContinueButtonClicked() {
        // Repeat taps are ignored while an earlier tap is still being handled or waiting for a selection.
        if (continueJob?.isActive == true) return
        // While no level is selected, this job stays active and suspends, so later taps are
        // dropped until a selection arrives.
        continueJob = viewModelScope.launch {
            // Does nothing while a level change is in progress.
            if (isLoading.first()) return@launch

            val selectedLevel = selectedLevel.filterNotNull().first()
            analytics.track(AnalyticsEvent.LevelSelected(selectedLevel.level))

            // The branch uses the mode current at tap time, not only the first mode.
            when (mode.filterNotNull().first()) {
                is LevelChooserMode.ChangeLevel -> {
                    changeLevel(selectedLevel.level, true)
                }

                is LevelChooserMode.SelectLevel -> {
                    // first throws if the selected level has no row. If the contents have not been
                    // attached yet, OpenLevel receives a null info.
                    val level = levelProgressions.filterNotNull().first()
                        .progressions.first { it.level == selectedLevel.level }
                    actions.send(LevelChooserAction.OpenLevel(level.info))
                }
            }
        }
    }

    override fun onSolvePlacementTestButtonClicked() {
        viewModelScope.launch {
            // -1 is logged as the selected level for the placement test path. The Started and
            // Finished events that follow are both sent with success = false.
            analytics.track(AnalyticsEvent.LevelSelected(-1))
            analytics.track(
                arrayOf<AnalyticsEvent>(
                    AnalyticsEvent.PlacementTestStarted(
                        levelName = null,
                        lessonType = LessonType.PLACEMENT_TEST,
                        screen = Screen.HOME,
                        success = false,
                    ),
                    AnalyticsEvent.PlacementTestFinished(
                        levelName = null,
                        lessonType = LessonType.PLACEMENT_TEST,
                        screen = Screen.HOME,
                        success = false,
                    ),
                ),
                false,
            )
            // Opens the placement test lesson on every tap; there is no loading or repeat check
            // here.
            actions.send(
                LevelChooserAction.OpenLesson(
                    LessonArguments(
                        type = LessonType.PLACEMENT_TEST,
                    )
                )
            )
        }
    }

    /**
     * Only the first call drives the init coroutines, because firstMode takes one value. Later
     * calls still change items, isCancelable, showPlacementTestButton and the continue branch.
     */
    override fun setMode(mode: LevelChooserMode) {
        _mode.value = mode
    }

    /**
     * Taps are ignored while loading and on disabled rows. CurrentLevelMapper.entries.first throws
     * if no entry has the item's level.
     */
    override fun onItemClicked(item: HeaderItem) {
        viewModelScope.launch {
            if (isLoading.first()) return@launch
            if (item.state == ItemState.DISABLED) return@launch

            selectedLevel.value = CurrentLevelMapper.entries.first { it.level == item.level }
            vibrator.vibrate(HapticPattern.CLICK)
        }
    }

    /**
     * Sends the user's current level and the new level to the repository, then closes the screen
     * with FinishLevelChooser. On any failure it records the exception and clears isLoading, so
     * the screen becomes cancelable and continue works again.
     */
    private fun changeLevel(newLevel: Int, vibrate: Boolean) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentUser = user.filterNotNull().first()
                contentRepository.updateUserLevel(currentUser.currentLevel, newLevel)
                if (vibrate) vibrator.vibrate(HapticPattern.CLICK)
                actions.send(LevelChooserAction.FinishLevelChooser)
            } catch (throwable: Throwable) {
                crashlytics.recordException(throwable)
                _isLoading.value = false
            }
        }
    }
}
