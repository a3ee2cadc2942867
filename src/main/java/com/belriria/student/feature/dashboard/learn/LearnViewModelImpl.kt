/*
 * Drives the learn screen's lesson list. It loads a content skeleton and the current level's info,
 * then combines them with the user, per-lesson progress and lock-icon animations into list UI
 * states. Every navigation or view command goes out as an Action on one channel. Scroll reports
 * from the view come back through onScrolled and set the selected section tab, the floating
 * button's arrow and the timer's visibility. The next lesson's index is worked out only after the
 * view reports the content laid out, and each new index scrolls the list to that lesson. Helper
 * classes receive this ViewModel and reach its state through internal members and getters.
 */
package com.belriria.student.feature.dashboard.learn

import androidx.lifecycle.viewModelScope
import settings.AppSettingsRepository
import base.BaseViewModel
import buildflavor.AppFlavor
import com.belriria.student.R
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.User
import com.belriria.student.model.user.isKidsUser
import com.belriria.student.network.error.BelririaApiError
import com.belriria.student.feature.onboarding.StartupAction
import content.ContentRepository
import learn.LessonCategory
import lesson.LessonItem
import crash.CrashReporter
import datetime.DateTimeProvider
import engagement.UserEngagementController
import eventbus.EventBus
import eventbus.EventBusEvent
import vibration.VibrationPattern as Vibration
import vibration.Vibrator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import learn.LearnUiState
import learnitems.placeholderItems
import learnitems.toLearnUiStates
import app.lambdas2.LearnViewModel
import app.lambdas2.SortDirection
import app.feature.languagechooser.ScreenCallback1
import app.lambdas2.ChargedAlertCheck
import app.lambdas2.ContentSkeletonLoad
import app.lambdas2.FirstTimeIslandCheck
import app.lambdas2.SubscribeHomeTooltipFlows
import app.lambdas2.SyncTimerCoroutine
import app.lambdas2.UpdateUserLevelCoroutine
import app.lambdas2.UpdateVisibleLessonsCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.learn.LessonProgress as HeaderProgress
import state.LearnContent
import state.LearnState
import learnscreen.ScrollPosition
import learnscreen.toSectionIndicatorSkeleton
import lesson.LessonRepository
import levelinfo.LevelInfo
import progress.LessonProgress
import resources.ResourceProvider
import subscription.SubscriptionRepository
import app.stream.StreamSource
import app.stream.TimerVisibility
import analytics.Analytics
import user.repository.UserRepository
import usersettings.UserSettingsRepository
import action.ActionChannel
import action.createChannel as action

/**
 * Calls to the StreamSource and UserEngagementController interfaces are delegated to the injected
 * learningTimer and userEngagementController, so this class only adds the screen logic on top of
 * them.
 */
class LearnViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val contentRepository: ContentRepository,
    private val lessonRepository: LessonRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val flavor: AppFlavor,
    private val dateTimeProvider: DateTimeProvider,
    internal val learningTimer: StreamSource,
    private val eventBus: EventBus,
    private val analytics: Analytics,
    internal val userEngagementController: UserEngagementController,
    private val resourceProvider: ResourceProvider,
    private val appSettingsRepository: AppSettingsRepository,
    private val vibrator: Vibrator
) : BaseViewModel(crashlytics, userRepository),
    LearnViewModel,
    StreamSource by learningTimer,
    UserEngagementController by userEngagementController {

    /**
     * Range of list items whose lesson progress should load; onProgressChanged sets both before it
     * starts UpdateVisibleLessonsCoroutine, which can read them back through the getters below.
     */
    private var indexFromLoadItems = 0
    private var indexToLoadItems = 0
    /**
     * Set by trackScreen and cleared by onTabsLaidOut and onBackPressed; while it is set,
     * onScrolled does not move firstCompletelyVisibleItemIndex, so scrolling in that span leaves
     * the selected tab unchanged.
     */
    private var isAutomaticScrollInProgress = false

    /**
     * Single outlet for view commands; the methods below send navigation, messages and scroll
     * requests here instead of returning values.
     */
    override val actions: ActionChannel<Action> = action()

    /**
     * Mirrors observeUser from the init block; it stays null until the repository first emits.
     */
    private val _user = MutableStateFlow<User?>(null)
    override val user = _user.asStateFlow()
    /**
     * Progress keyed by lesson id, filled one entry at a time by loadLessonProgress and emptied by
     * cancelLessonProgressScope.
     */
    internal val lessonsProgress = MutableStateFlow<Map<Long, LessonProgress>>(emptyMap())
    /**
     * Null until the first load. resetLevelState sets it to an empty list rather than null, so
     * flows that filter out null still receive the empty skeleton.
     */
    internal val contentSkeleton = MutableStateFlow<List<LessonItem>?>(null)
    /**
     * Ids of locked bonus lessons whose lock icon is animating; a tap adds the id and
     * onLockIconAnimationFinished removes it. Because it is a set, repeated taps add nothing.
     */
    private val lessonIdsToAnimateLockIcon = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Each change reselects the tab through findSectionIndex in the init block; onScrolled is the
     * only writer.
     */
    private val firstCompletelyVisibleItemIndex = MutableStateFlow(0)
    /**
     * Each new value is sent to the view as Action.SelectTab.
     */
    private val selectedTabIndex = MutableStateFlow(0)
    /**
     * Written by loadLevelContentItems and onResume, and set back to null by resetLevelState.
     */
    private val _currentLevelInfo = MutableStateFlow<LevelInfo?>(null)
    override val currentLevelInfo = _currentLevelInfo.asStateFlow()
    /**
     * Stops onResume from starting a second level-info request while one is still running.
     */
    private val isCurrentLevelInfoLoading = MutableStateFlow(false)
    /**
     * Reset to false on every load; only onLevelContentLaidOut sets it true, and
     * nextLessonToContinueWithIndex is computed only while it is true.
     */
    internal val isLevelContentLaidOut = MutableStateFlow(false)
    /**
     * Item index of the next lesson. It is null before layout, or when the level's next lesson id
     * is not in the skeleton.
     */
    internal val nextLessonToContinueWithIndex = MutableStateFlow<Int?>(null)
    /**
     * Written only by onScrolled.
     */
    private val _fabState = MutableStateFlow<FabState>(FabState.Hidden)
    /**
     * Every state change also tells the view whether the FAB is visible, which is any state but
     * Hidden.
     */
    override val fabState = _fabState
        .onEach { actions.send(Action.SetFabVisibility(it != FabState.Hidden)) }
        .stateIn(viewModelScope, sharingStarted, FabState.Hidden)
    /**
     * Starts true; cleared after the skeleton load or by hideLoading, and set back to true by
     * resetLevelState.
     */
    private val _isLevelLoading = MutableStateFlow(true)
    override val isLevelLoading = _isLevelLoading.asStateFlow()
    /**
     * True until the user flow first emits; a null user maps to false.
     */
    override val isLevelChooserVisible = userRepository.observeUser(100L)
        .map { it?.isLevelChooserEnabled == true }
        .stateIn(viewModelScope, sharingStarted, true)
    /**
     * -1 until the view reports its first scroll.
     */
    private val lastVisibleItemIndex = MutableStateFlow(-1)

    /**
     * Emits only once level info, skeleton and user are all non-null, and shows placeholder items
     * until then. Each later change to progress or animating lessons rebuilds the whole list.
     * Eager sharing keeps value current for startLesson and timerVisibility, which read it without
     * collecting.
     */
    override val levelContentItems = combine(
        currentLevelInfo.filterNotNull(),
        contentSkeleton.filterNotNull(),
        userRepository.observeUser(100L).filterNotNull(),
        lessonsProgress,
        lessonIdsToAnimateLockIcon
    ) { levelInfo, skeleton, user, progress, animatingLessons ->
        skeleton.toLearnUiStates(levelInfo, user, progress, animatingLessons)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, placeholderItems())
    /**
     * mapLatest drops a mapping still in progress when a newer skeleton arrives.
     */
    override val sectionIndicators = contentSkeleton.filterNotNull()
        .mapLatest { it.toSectionIndicatorSkeleton() }
        .stateIn(viewModelScope, sharingStarted, emptyList())
    /**
     * Recomputed only when the last visible index or the user changes, not when the list changes.
     * With 20 items (lastIndex 19), lastVisible 19 gives HIDE and 12 gives SHOW. Pro users get
     * HIDE in every case.
     */
    override val timerVisibility = combine(lastVisibleItemIndex, user.filterNotNull()) { lastVisible, user ->
        if (user.isPro) {
            return@combine TimerVisibility.HIDE
        }
        // The timer is hidden while the last item of the list is visible
        if (lastVisible != levelContentItems.first().lastIndex) TimerVisibility.SHOW else TimerVisibility.HIDE
    }.stateIn(viewModelScope, sharingStarted, TimerVisibility.UNINITIALIZED)

    /**
     * Integer percent, so 7 of 20 lessons gives 700 / 20 = 35. A level with no lessons gives 0
     * instead of dividing by zero. The header receives totalLessons twice.
     */
    private val learnState = currentLevelInfo.map { info ->
        info?.let {
            val percent = if (it.totalLessons == 0) 0 else it.completedLessons * 100 / it.totalLessons
            LearnState(LearnContent(HeaderProgress(it.name, it.completedLessons, it.totalLessons, it.totalLessons, percent)))
        }
    }.stateIn(viewModelScope, sharingStarted, null)
    override fun observeLearnState() = learnState
    // The sample course has no islands, so no island alert shows.
    private val islandAlert = MutableStateFlow(false).asStateFlow()
    override fun observeIslandAlert() = islandAlert

    /**
     * Time of the last skeleton load; onResume compares it with the current time to decide whether
     * to reload.
     */
    private var contentSkeletonTimestamp = dateTimeProvider.now()
    /**
     * Separate from viewModelScope so progress loads can be cancelled on their own. SupervisorJob
     * keeps one failed load from cancelling the others. A cancelled scope cannot launch again, so
     * every cancel creates a new scope.
     */
    private var lessonProgressScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The content load starts before the collectors below. All collectors run in viewModelScope
     * until the ViewModel is cleared.
     */
    init {
        loadLevelContentItems()

        viewModelScope.launch {
            userRepository.observeUser(100L).collectLatest { _user.value = it }
        }

        viewModelScope.launch {
            selectedTabIndex.collectLatest {
                actions.send(Action.SelectTab(it))
            }
        }

        viewModelScope.launch {
            firstCompletelyVisibleItemIndex.collectLatest {
                selectedTabIndex.value = findSectionIndex(it)
            }
        }

        // findSectionIndex returns 0 while there are no sections, so the tab is worked out again
        // once sections arrive for the position already scrolled to.
        viewModelScope.launch {
            sectionIndicators.filter { it.isNotEmpty() }.collectLatest {
                selectedTabIndex.value = findSectionIndex(firstCompletelyVisibleItemIndex.value)
            }
        }

        // indexOfFirst gives -1 when the next lesson is missing, and takeIf turns that into null.
        // Before layout the result is null too, which hides the floating button in onScrolled.
        viewModelScope.launch {
            combine(
                currentLevelInfo.filterNotNull(),
                contentSkeleton.filterNotNull(),
                isLevelContentLaidOut
            ) { levelInfo, skeleton, isLaidOut ->
                if (isLaidOut) skeleton.indexOfFirst { it.id == levelInfo.nextLessonId }.takeIf { it >= 0 } else null
            }.collectLatest {
                nextLessonToContinueWithIndex.value = it
            }
        }

        // StateFlow only emits changes, so the list scrolls once for each new next-lesson index
        // and not again for the same value.
        viewModelScope.launch {
            nextLessonToContinueWithIndex.filterNotNull().collectLatest {
                actions.send(Action.ScrollToLesson(it))
            }
        }

        // Any ContentChanged event on the bus reloads both the skeleton and the level info.
        viewModelScope.launch {
            eventBus.subscribe(EventBusEvent.ContentChanged::class) {
                loadLevelContentItems()
            }
        }

        // collect() keeps the timer flow running for the whole ViewModel lifetime; it syncs again when the user's Pro
        // state changes (a purchase, a redeemed code), so the timer follows it.
        viewModelScope.launch { user.filterNotNull().distinctUntilChangedBy { it.isPro }.collectLatest { learningTimer.start().collect() } }
        // These helpers are launched side by side and each gets this ViewModel; none waits for
        // another.
        viewModelScope.launch { SyncTimerCoroutine(this@LearnViewModelImpl).run() }
        viewModelScope.launch { FirstTimeIslandCheck(this@LearnViewModelImpl).invoke() }
        viewModelScope.launch { ChargedAlertCheck(this@LearnViewModelImpl).invoke() }
        viewModelScope.launch { SubscribeHomeTooltipFlows(this@LearnViewModelImpl).run() }
        viewModelScope.launch { userEngagementController.checkEngagement() }
        viewModelScope.launch { appSettingsRepository.markLearnScreenVisited() }
    }

    /**
     * Starts two independent coroutines: the skeleton load and the level-info request. Their
     * completion order is not fixed. Level-info errors go through handleLoadError.
     */
    fun loadLevelContentItems() {
        isLevelContentLaidOut.value = false
        viewModelScope.launch {
            // The skeleton load resets the level state first, so the level info below arrives after it.
            ContentSkeletonLoad(this@LearnViewModelImpl).invoke()
            // Runs only after the skeleton load returns, so the loading indicator stays up for the
            // whole load.
            _isLevelLoading.value = false
        }
        viewModelScope.launch {
            flow { emit(contentRepository.getLevelInfo(fetchCurrentLevel())) }
                .catchSafe { handleLoadError(it) }
                .collect { _currentLevelInfo.value = it }
        }
    }

    /**
     * These getters expose internal state to the helper classes that receive this ViewModel.
     */
    fun getContentRepository() = contentRepository
    fun getContentSkeleton() = contentSkeleton
    fun getInternalIsLevelLoading() = _isLevelLoading
    fun getLessonsProgress() = lessonsProgress
    fun getIndexFromLoadItems() = indexFromLoadItems
    fun getIndexToLoadItems() = indexToLoadItems
    fun getUserSettingsRepository() = userSettingsRepository
    internal val settingsRepository get() = userSettingsRepository
    fun getAnalytics() = analytics
    fun getAppSettingsRepository() = appSettingsRepository

    /** Runs [flow] with the default error handling, whose retry is [retry]. */
    internal fun <T> transformFlow(flow: Flow<T>, retry: suspend (Throwable) -> Unit): Flow<T> =
        flow.handleErrors { { error: Throwable -> viewModelScope.launch { retry(error) } } }

    /** Runs [flow] as [transformFlow] does, with the retry [errorHandler] gives; the server's own messages are shown. */
    internal fun <T> withErrorHandling(flow: Flow<T>, errorHandler: () -> suspend (Throwable) -> Unit): Flow<T> {
        // The retry is built once when the flow is wrapped, not once per error.
        val retry = errorHandler()
        return flow.handleErrors {
            // Server errors with the listed codes are shown as their own message here.
            onError { handleLoadError(it) }
            // Each retry runs in its own coroutine in viewModelScope, apart from the collection
            // that failed.
            val retryWith: (Throwable) -> Any? = { error -> viewModelScope.launch { retry(error) } }
            retryWith
        }
    }

    /** Moves the user to [level] (the content repository refreshes the user), then gives the user. */
    internal fun updateLevel(level: Int): Flow<User> = flow {
        contentRepository.updateUserLevel(fetchCurrentLevel(), level)
        emit(userRepository.getCurrentUser())
    }

    /**
     * Loads run one after another in list order. Each result is merged into the map as soon as it
     * arrives, so the list updates lesson by lesson. A duplicate id overwrites its earlier entry,
     * and cancelling the scope skips the remaining ids.
     */
    internal fun loadLessonProgress(lessonIds: List<Long>) {
        lessonProgressScope.launch {
            lessonIds.forEach { lessonId ->
                val progress = lessonRepository.getLessonProgress(lessonId)
                lessonsProgress.update { it + (lessonId to progress) }
            }
        }
    }

    /**
     * Puts the screen back to its loading state before a reload. The null level info is filtered
     * out downstream, but the empty skeleton passes through and rebuilds the list from it.
     */
    internal fun resetLevelState() {
        isLevelContentLaidOut.value = false
        _isLevelLoading.value = true
        _currentLevelInfo.value = null
        contentSkeleton.value = emptyList()
    }

    /**
     * The timestamp is updated before the reload so that later resumes do not reload again. The
     * level-info refresh below runs on every resume unless a request is already in flight.
     */
    override fun onResume() {
        userEngagementController.onEngagementStart()
        val isContentTooOld =
            dateTimeProvider.compare(contentSkeletonTimestamp, dateTimeProvider.now()) >= 1L
        if (isContentTooOld) {
            viewModelScope.launch {
                updateContentSkeletonTimestamp()
                resetLevelState()
                loadLevelContentItems()
            }
        }
        if (!isCurrentLevelInfoLoading.value) {
            viewModelScope.launch {
                isCurrentLevelInfoLoading.value = true
                flow { emit(contentRepository.getLevelInfo(fetchCurrentLevel())) }
                    .catchSafe { handleLoadError(it) }
                    .collect { _currentLevelInfo.value = it }
                isCurrentLevelInfoLoading.value = false
            }
        }
        // ScreenCallback1 kind 1: the progress scope starts afresh and the visible lessons' progress loads again.
        ScreenCallback1(this, 1)(null)
    }

    /**
     * Stops progress loads and also clears the loaded progress, which the next resume loads again.
     */
    override fun onPause() {
        cancelLessonProgressScope()
    }

    override fun release() {
        actions.send(Action.Close)
    }

    override fun reload() = loadLevelContentItems()

    override fun hideLoading() {
        _isLevelLoading.value = false
    }

    /**
     * Goes through onItemAction so that blocked and locked rules apply. Nothing happens when there
     * is no next lesson or it is not in the list.
     */
    override fun startLesson() {
        val next = currentLevelInfo.value?.nextLessonId
        levelContentItems.value.filterIsInstance<LearnUiState.LessonItem>().firstOrNull { it.id == next }?.let(::onItemAction)
    }

    /**
     * The level info is captured before launching, so the decision uses the value at click time. A
     * level with 0 lessons never counts as finished; for example, 20 of 20 completed for a
     * non-kids user moves the user up.
     */
    override fun loadContent() {
        val info = currentLevelInfo.value
        viewModelScope.launch {
            // The next button of a finished level moves the user up a level; the kids course has one level.
            if (info != null && info.totalLessons > 0 && info.completedLessons >= info.totalLessons &&
                !userRepository.getCurrentUser().isKidsUser()) {
                UpdateUserLevelCoroutine(this@LearnViewModelImpl).run()
            } else {
                actions.send(Action.Reload)
            }
        }
    }

    override fun onLanguageChooserButtonClicked() {
        viewModelScope.launch {
            if (userRepository.getCurrentUser().isKidsUser()) {
                actions.send(Action.KidsLanguageChooser)
            } else {
                actions.send(Action.LanguageChooser)
            }
        }
    }

    override fun onTimerClicked() {
        viewModelScope.launch {
            // Kids users get the paywall in place of the timer.
            if (userRepository.getCurrentUser().isKidsUser()) actions.send(Action.OpenPaywall)
            else actions.send(Action.OpenTimer)
        }
    }

    /**
     * Same reset-then-load sequence that onResume uses for stale content.
     */
    override fun onLanguageLevelUpdated() {
        viewModelScope.launch {
            resetLevelState()
            loadLevelContentItems()
        }
    }

    /**
     * Asks the view to scroll to the section of the tab that is currently selected.
     */
    override fun requestRefresh() {
        actions.send(Action.ScrollToSelectedTab(selectedTabIndex.value))
    }

    /**
     * Tab layout ends the automatic scroll started by trackScreen, so later scroll reports move
     * the selected tab again.
     */
    override fun onTabsLaidOut() {
        isAutomaticScrollInProgress = false
        actions.send(Action.ShowSelectedTab(selectedTabIndex.value))
    }

    override fun trackScreen() {
        isAutomaticScrollInProgress = true
    }

    /**
     * Blocked items do nothing. An unlocked lesson opens. A locked lesson reacts by category:
     * bonus lessons animate their lock, exam lessons show the exam requirement, and the rest open
     * sales at the locked-content position.
     */
    override fun onItemAction(item: LearnUiState) {
        if (item is LearnUiState.LessonItem) {
            if (!item.isBlocked) {
                if (!item.isLocked) {
                    viewModelScope.launch {
                        // The lesson id is saved before the open action is sent.
                        userSettingsRepository.setLastOpenedLessonId(item.id)
                        actions.send(Action.OpenLesson(item.id))
                    }
                    return
                }
                when (item.category) {
                    LessonCategory.BONUS -> {
                        // Adding the id rebuilds levelContentItems with this lesson flagged for
                        // the lock animation.
                        lessonIdsToAnimateLockIcon.update { it + item.id }
                    }
                    LessonCategory.PA_EXAM_FOR_LEVEL,
                    LessonCategory.PA_EXAM_FOR_TOPIC -> {
                        // Exam lessons must carry paExamProgress; a null value throws here.
                        val paRequirement = InfoType.PublicAdministrationExamRequirement(
                            item.paExamProgress!!.borderInDays,
                            item.paExamProgress.durationInDays
                        )
                        actions.send(Action.ShowPublicAdministrationExam(paRequirement))
                        return
                    }
                    else -> {
                        actions.send(Action.ShowSales(
                            SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT))
                        )
                        return
                    }
                }
            }
        } else if (item is LearnUiState.TimerItem && !item.isBlocked) {
            viewModelScope.launch { actions.send(Action.OpenTimer) }
        }
    }

    override fun onLockIconAnimationFinished(lessonItem: LearnUiState.LessonItem) {
        lessonIdsToAnimateLockIcon.update { it - lessonItem.id }
    }

    override fun onLevelContentLaidOut() {
        isLevelContentLaidOut.value = true
    }

    /**
     * index is an item index here. The view scrolls to it centred, and the tab switches to the
     * section that contains that item.
     */
    private fun navigateToTab(index: Int) {
        actions.send(Action.NavigateToTab(index, ScrollPosition.CENTER))
        selectedTabIndex.value = findSectionIndex(index)
    }

    override fun onProgressChanged(indexFromLoadItems: Int, indexToLoadItems: Int) {
        this.indexFromLoadItems = indexFromLoadItems
        this.indexToLoadItems = indexToLoadItems
        viewModelScope.launch { UpdateVisibleLessonsCoroutine(this@LearnViewModelImpl).run() }
    }

    override fun onTabSelected(tabIndex: Int) {
        selectedTabIndex.value = tabIndex
        // tabIndex must lie within sectionIndicators, or the lookup throws. The section's id is
        // sent as the scroll target, the same value findSectionIndex treats as the section's first
        // item index.
        val id = sectionIndicators.value[tabIndex].id
        actions.send(Action.NavigateToTab(id, ScrollPosition.TOP))
    }

    override fun onFabClicked() {
        viewModelScope.launch {
            // first() on a StateFlow returns the current value at once. With no next lesson, the
            // view scrolls to its current lesson instead.
            val index = nextLessonToContinueWithIndex.first()
            if (index != null) {
                navigateToTab(index)
            } else {
                actions.send(Action.ScrollToCurrentLesson(ScrollPosition.CENTER))
            }
            // The click vibration follows either scroll request.
            vibrator.vibrate(Vibration.CLICK)
        }
    }

    override fun onLevelIndicatorClicked() {
        if (isLevelChooserVisible.value) {
            actions.send(Action.OpenLevelChooser)
        }
    }

    /**
     * Stops pending progress loads but keeps the progress already loaded, unlike
     * cancelLessonProgressScope.
     */
    override fun cancelLessonProgressLoading() {
        lessonProgressScope.cancel()
        lessonProgressScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    override fun onScrolled(firstVisible: Int, lastVisible: Int, firstCompletelyVisible: Int) {
        // Feeds timerVisibility, which hides the timer when the last item is on screen.
        lastVisibleItemIndex.value = lastVisible
        viewModelScope.launch {
            val nextLessonIndex = nextLessonToContinueWithIndex.first()
            // The FAB shows only when a next lesson exists and is off screen. With items 3..8
            // visible and the next lesson at 10, the state is an arrow down.
            _fabState.value = if (nextLessonIndex == null || nextLessonIndex in firstVisible..lastVisible) {
                FabState.Hidden
            } else {
                FabState.Arrow(if (nextLessonIndex < firstVisible) SortDirection.UP else SortDirection.DOWN)
            }
        }
        // -1 means no item is fully visible, so the first partly visible one is used. For example,
        // (firstVisible 4, firstCompletelyVisible -1) selects the tab for item 4.
        val index = if (firstCompletelyVisible != -1) firstCompletelyVisible else firstVisible
        if (!isAutomaticScrollInProgress) {
            firstCompletelyVisibleItemIndex.value = index
        }
    }

    /**
     * Also empties lessonsProgress, so lessons show no progress until their progress is loaded
     * again.
     */
    fun cancelLessonProgressScope() {
        lessonProgressScope.cancel()
        lessonProgressScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        lessonsProgress.value = emptyMap()
    }

    internal fun updateContentSkeletonTimestamp() {
        contentSkeletonTimestamp = dateTimeProvider.now()
    }

    /**
     * Reads the user from the repository on every call rather than using the cached _user.
     */
    internal suspend fun fetchCurrentLevel(): Int {
        return userRepository.getCurrentUser().currentLevel
    }

    /**
     * Each section runs from its id up to the next section's id, and the last one runs to the
     * skeleton's size. With ids 0, 5, 12 and 20 items, position 7 gives 1 and 15 gives 2, while 25
     * matches nothing and gives 0. With no sections the result is 0 and the skeleton is not read.
     */
    fun findSectionIndex(position: Int): Int {
        val sections = sectionIndicators.value
        sections.forEachIndexed { index, section ->
            val nextSectionIndex =
                if (index < sections.size - 1) sections[index + 1].id
                else contentSkeleton.value!!.size
            if (position in (section.id until nextSectionIndex)) {
                return index
            }
        }
        return 0
    }

    /**
     * A null code shows a try-again message. Otherwise each redeemed subscription is tracked and
     * shown as ShowPromotionCodeRedeemed.
     */
    override fun onPromotionCodeRedeemed(promotionCode: String?) {
        if (promotionCode != null) {
            viewModelScope.launch {
                subscriptionRepository.redeemPromotionCode(promotionCode)
                    // The code may have made the user Pro: the user is read again.
                    .onEach { userRepository.fetchCurrentUser().collect() }
                    .catchSafe {
                        // Returning true keeps the default error handling after the failure is
                        // tracked.
                        analytics.trackPromotionCodeFailed(promotionCode)
                        true
                    }
                    .mapLatest { subscription ->
                        analytics.trackPromotionCodeRedeemed()
                        Action.ShowPromotionCodeRedeemed(subscription)
                    }
                    .collect { actions.send(it) }
            }
        } else {
            actions.send(Action.ShowMessage(resourceProvider.getString(R.string.please_try_again_later)))
        }
    }

    /**
     * Forwards the code to onPromotionCodeRedeemed, so a null code shows the try-again message.
     */
    override fun handleStartupAction(action: StartupAction) {
        when (action) {
            is StartupAction.RedeemPromotionCode -> onPromotionCodeRedeemed(action.code)
        }
    }

    // Returns false when the error was already shown to the user
    private fun handleLoadError(throwable: Throwable): Boolean {
        // Only a BelririaApiError with one of the listed codes shows its server message and
        // returns false. Every other error returns true, leaving it to the default handling.
        return if (throwable is BelririaApiError) {
            when {
                throwable.code in arrayOf(602, 606, 616, 608, 609) -> {
                    actions.send(Action.ShowMessage(throwable.message))
                    false
                }
                else -> true
            }
        } else true
    }

    /**
     * Ends an automatic scroll, so later scroll reports move the selected tab again.
     */
    override fun onBackPressed() {
        isAutomaticScrollInProgress = false
    }

    /** Handles the flow's errors: [handler] says whether the default handling (shown with a retry) still applies. */
    private fun <T> kotlinx.coroutines.flow.Flow<T>.catchSafe(handler: suspend (Throwable) -> Boolean) =
        handleErrors { onError(handler) }
}
