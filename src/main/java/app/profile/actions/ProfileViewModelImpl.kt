/*
 * Turns the observed user into StateFlows that drive the profile screen: the language item, the
 * level header, the review button visibility and two visibility flags. It also turns screen
 * callbacks into ProfileAction sends on the actions channel. Each distinct non-null user is
 * compared with the oldUser snapshot. On a level-up this sets showOldLevel, and currentLevel then
 * keeps showing the snapshot's level until onStop or onLevelTextViewFadeOut clears the flag.
 * oldUser is filled by onStop and showLanguageSelection. onStart feeds onScreenAppear, which may
 * lead to a one-time info balloon prompt.
 */
package app.profile.actions

import action.ActionChannel
import action.ActionChannels
import android.os.Build
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.User
import com.belriria.student.model.user.isKidsUser
import crash.CrashReporter
import renvario.RenvaRioViewModel
import features.MissingFeatureType
import icons.toIconRes
import items.ChoiceItem
import level.CurrentLevelMapper
import level.CurrentLevelMapper.LEVEL_MINUS_1
import items.HeaderItem
import n9.ItemState
import items.LanguageModules
import items.ProfileItem
import kotlin.collections.emptyList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import learning.LearningResults
import user.repository.UserRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import datetime.DateTimeProvider
import flows.throttleFirst
import app.stream.TimerVisibility

internal class ProfileViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    dateTimeProvider: DateTimeProvider,
    private val userSettingsRepository: UserSettingsRepository,
    private val renvaRioViewModel: RenvaRioViewModel,
    private val osVersion: Int,
) : BaseViewModel(crashlytics, userRepository),
    ProfileView,
    RenvaRioViewModel by renvaRioViewModel {

    /**
     * Stays null until onStop or showLanguageSelection copies user.value, so the first users
     * loaded never count as a level-up.
     */
    override val oldUser = MutableStateFlow<User?>(null)
    override val user: StateFlow<User?> = userRepository.observeUser(100L)
        .filterNotNull()
        .distinctUntilChanged()
        .onEach {
            // The old level is shown first when the user has levelled up since the last snapshot
            val oldLevel = oldUser.first()?.level?.level
            val newLevel = it.level.level
            // For example, old level 3 and new level 4 give true, 4 and 4 give false, and a
            // missing snapshot gives false.
            val atLeastOneLevelUp = when (oldLevel) {
                null -> false
                else -> newLevel > oldLevel
            }
            _showOldLevel.value = atLeastOneLevelUp
            // The first user ends the items' first loading.
            _isFirstLoading.value = false
        }
        .stateIn(viewModelScope, sharingStarted, null)
    private val _showOldLevel = MutableStateFlow(false)
    override val showOldLevel: StateFlow<Boolean> = _showOldLevel.asStateFlow()
    private val _isFirstLoading = MutableStateFlow(true)
    override val isFirstLoading: StateFlow<Boolean> = _isFirstLoading.asStateFlow()

    override val actions: ActionChannel<ProfileAction> = ActionChannels.create(this)

    /**
     * The buffer of one lets a single emission be held while the collector is busy.
     */
    private val onScreenAppear = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Written only by setLoading; while it is true the review button is hidden.
     */
    private val isScrolledToBottom = MutableStateFlow(false)
    /**
     * Shows SHOW only when the review setting is true and the flag is false, for example true and
     * false give SHOW, true and true give HIDE. It stays UNINITIALIZED until both sources have
     * emitted.
     */
    override val leaveReviewButtonVisibility: StateFlow<TimerVisibility> = combine(
        isScrolledToBottom,
        userSettingsRepository.getBoolean(LessonIntroType.SHOW_REX_NEW_APP_REVIEW, false),
    ) { isScrolledToBottom, showReview ->
        if (showReview && !isScrolledToBottom) TimerVisibility.SHOW else TimerVisibility.HIDE
    }.stateIn(viewModelScope, sharingStarted, TimerVisibility.UNINITIALIZED)

    /**
     * True only for a user who is neither a DKT member nor a public administration member. It is
     * false until the first non-null user arrives.
     */
    override val showMissingFeatures: StateFlow<Boolean> = userRepository.observeUser(100L)
        .filterNotNull()
        .map { user -> !user.isDktMember && !user.isPublicAdministrationMember }
        .stateIn(viewModelScope, sharingStarted, false)

    /**
     * A null user or a null target language makes the comparison false and so keeps the chooser
     * visible. Only a target language that is a kids course hides it.
     */
    override val isLevelChooserVisible: StateFlow<Boolean> = userRepository.observeUser(100L)
        .map { user -> user?.targetLanguage?.isKidsCourse != true }
        .stateIn(viewModelScope, sharingStarted, true)

    /**
     * Placeholder shown before any user with a target language arrives; it starts in the
     * first-loading state.
     */
    private val defaultLanguageItem =
        ChoiceItem(ItemState.DEFAULT, selectedIconRes = null, isFirstLoading = true, nameResId = null, TargetLanguage(LanguageRes.EN, emptyList(), true))
    private val defaultLanguageLevelItem = HeaderItem(ItemState.DEFAULT, iconRes = 0)

    /**
     * The filter passes only users with a target language, which lets the !! reads below rely on
     * it being non-null.
     */
    override val currentLanguage: StateFlow<ProfileItem<Int>> = combine(
        isFirstLoading,
        user.filterNotNull().filter { it.targetLanguage != null }
    ) { isFirstLoading, user ->
        defaultLanguageItem.copy(
            isFirstLoading = isFirstLoading,
            selectedIconRes = user.targetLanguage!!.selectedIconRes,
            nameResId = user.targetLanguage!!.nameResId
        )
    }.stateIn(viewModelScope, sharingStarted, defaultLanguageItem)
    /**
     * The item's title, subtitle, level and icon all come from the same user, either the current
     * one or the oldUser snapshot while showOldLevel is true.
     */
    override val currentLevel: StateFlow<ProfileItem<String>> = combine(
        isFirstLoading,
        // While the old level is shown, the item is the oldUser snapshot's level.
        combine(user.filterNotNull(), showOldLevel) { user, showOld -> if (showOld) oldUser.value ?: user else user }
    ) { isFirstLoading, user ->
        defaultLanguageLevelItem.copy(
            title = user.currentLevelNameDetails.displayLevel,
            subtitle = user.currentLevelNameDetails.displayName,
            isFirstLoading = isFirstLoading,
            level = user.currentLevelNameDetails.level,
            // Special courses take the icon of their module, other courses the icon of the level
            iconRes = when {
                // Branch order matters: a public administration member on a special course takes
                // the level details icon here, before the broader level-mapper branch below can
                // match.
                user.isPublicAdministrationMember && user.targetLanguage?.isSpecialCourse == true -> {
                    user.currentLevelNameDetails.icon!!.toIconRes(ItemState.SELECTED)
                }
                user.isDktMember || user.currentLevel == LEVEL_MINUS_1.level || user.targetLanguage?.isSpecialCourse != true -> {
                    // first throws if no CurrentLevelMapper entry has this level. A null iconRes
                    // fails through error with the language code.
                    CurrentLevelMapper.entries.first { it.level == user.currentLevelNameDetails.level }
                        .iconRes ?: error("Missing iconRes for ${user.targetLanguage?.code}")
                }
                else -> {
                    // Reached only for a special course when the user is neither a DKT member nor
                    // at LEVEL_MINUS_1. first throws if the language or module has no matching
                    // entry.
                    LanguageModules.entries
                        .first { it.languageCode == user.targetLanguage!!.code }
                        .modules.first { user.currentLevelNameDetails.level == it.level }
                        .iconRes
                }
            }
        )
    }.stateIn(viewModelScope, sharingStarted, defaultLanguageLevelItem)

    private val _learningResults = MutableStateFlow<LearningResults?>(null)
    override val learningResults: StateFlow<LearningResults?> = _learningResults.asStateFlow()

    init {
        viewModelScope.launch {
            // Each appearance that passes throttleFirst is handled in its own coroutine, so the
            // delay inside the prompt does not hold up collection.
            onScreenAppear
                .throttleFirst(400L, dateTimeProvider) { true }
                .collect { viewModelScope.launch { showStartupPromptsIfNeeded() } }
        }
    }

    /**
     * Returns early if either setting is already true. onUserInfoBalloonShown sets the tooltip
     * flag, so once the balloon has been shown later appearances stop here.
     */
    private suspend fun showStartupPromptsIfNeeded() {
        if (userSettingsRepository.getBoolean(LessonIntroType.REGISTERED_WITH_AT_LEAST_APP_VERSION_5, false).first()) return
        if (userSettingsRepository.getBoolean(LessonIntroType.PROFILE_SETTINGS_TOOLTIP_SHOWN, false).first()) return

        // On OS versions below Q nothing is sent.
        if (osVersion >= Build.VERSION_CODES.Q) {
            delay(300)
            actions.send(ProfileAction.ShowUserInfoBalloon)
        }
    }

    override fun hideKeyboard() {
        actions.send(ProfileAction.OpenTargetLanguageChooser)
    }

    override fun onBackClicked() {
        // Reads the cached value, which is true until the first user is observed.
        if (isLevelChooserVisible.value) {
            actions.send(ProfileAction.OpenLevelChooser)
        }
    }

    /**
     * emit runs in a coroutine because it suspends; the init collector reacts to it.
     */
    override fun onStart() {
        viewModelScope.launch {
            onScreenAppear.emit(Unit)
        }
    }

    override fun onStop() {
        // Snapshots the current user so the next user emitted after returning can be compared with
        // it for a level-up. Clearing the flag drops any old level still on show.
        oldUser.value = user.value
        _showOldLevel.value = false
    }

    override fun onResume() {
        actions.send(ProfileAction.OpenInfo(InfoType.MissingFeature(MissingFeatureType.LEADERBOARD)))
    }

    override fun showSettings() {
        viewModelScope.launch {
            // getCurrentUser is called inside a coroutine, and the user it returns picks the
            // action that is sent.
            if (userRepository.getCurrentUser().isKidsUser()) {
                actions.send(ProfileAction.NavigateToStart)
            }
            else {
                actions.send(ProfileAction.NavigateToEnd)
            }
        }
    }

    override fun showRetryDialog() {
        viewModelScope.launch {
            if (userRepository.getCurrentUser().isKidsUser()) {
                actions.send(ProfileAction.ShowRetryDialog)
            }
            else {
                actions.send(ProfileAction.OpenStore)
            }
        }
    }

    /** After the store's parental dialog. */
    override fun retry() = actions.send(ProfileAction.OpenStore)

    override fun showCompletionMessage() {
        actions.send(ProfileAction.OpenReview)
    }

    override fun showEmptyState() {
        actions.send(ProfileAction.ShowSettings)
    }

    override fun showLanguageSelection() {
        // Snapshots the user in the same way as onStop but leaves showOldLevel unchanged.
        this.oldUser.value = user.value
    }

    override fun hideProgress() {
        actions.send(ProfileAction.OpenInfo(InfoType.MissingFeature(MissingFeatureType.CERTIFICATES)))
    }

    override fun setLoading(value: Boolean) {
        // The value passed here becomes isScrolledToBottom, so true hides the review button.
        isScrolledToBottom.value = value
    }

    override fun onLevelTextViewFadeIn() {
        viewModelScope.launch {
            delay(600)
            // The progress runs from 0 to the levelUpRatio of the first non-null user, sent 600 ms
            // after the fade-in callback.
            actions.send(
                    ProfileAction.ShowUserInfoHeader(
                        startProgress = 0f,
                        endProgress = user.filterNotNull().first().level.levelUpRatio,
                        fadeLevel = false,
                    )
                )
        }
    }

    override fun onLevelTextViewFadeOut() {
        // Ends the old-level display, so currentLevel switches to the current user's level.
        _showOldLevel.value = false
    }

    override fun onUserInfoBalloonShown() {
        viewModelScope.launch {
            // Persisting this flag makes showStartupPromptsIfNeeded return early from now on.
            userSettingsRepository.set(LessonIntroType.PROFILE_SETTINGS_TOOLTIP_SHOWN, true)
        }
    }
}
