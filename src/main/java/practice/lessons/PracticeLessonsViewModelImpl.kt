/*
 * Drives a practice-lessons list screen: it keeps the chosen lesson type and the learner's level
 * in state flows, loads that level's content from the content repository when the screen appears
 * or the level changes, and turns type, level, content and loading flag into the list of UI items.
 * The UI must call setScreenType before anything loads or shows, since every list and load path
 * waits for a non-null type. Clicks become one-off actions sent through the action channels.
 * onStop clears the content so the next onStart shows placeholders and loads again.
 */
package practice.lessons

import action.ActionChannels
import analytics.Analytics
import analytics.AnalyticsEvent
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.LevelNameDetails
import content.ContentRepository
import crash.CrashReporter
import lesson.LessonItem as LevelContent
import datetime.DateTimeProvider
import eventbus.EventBus
import eventbus.EventBusEvent
import flows.debounce
import handlers.LevelChangedHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import learn.EmptyContentType
import learn.LearnPlaceholders
import learn.LearnUiState
import level.CurrentLevelMapper as LevelMapper
import learn.LearnItemMapper
import app.lambdas2.toLessonType
import source.LessonSource
import user.repository.UserRepository

class PracticeLessonsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    dateTimeProvider: DateTimeProvider,
    private val contentRepository: ContentRepository,
    private val eventBus: EventBus,
    private val analytics: Analytics,
) : BaseViewModel(crashlytics, userRepository), PracticeLessonsViewModel {

    override val actions = ActionChannels.create<PracticeLessonsAction>(this)

    /**
     * Replays the last signal to a late collector and buffers up to five more, so emits from
     * onStart or the level watcher need not suspend waiting for the loader.
     */
    private val onScreenAppear = MutableSharedFlow<Unit>(1, 5)
    private val levelContent: MutableStateFlow<List<LevelContent>> = MutableStateFlow(emptyList())
    /**
     * Starts true so the first list shows placeholders rather than the empty state.
     */
    private val isLoading: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private val _screenType = MutableStateFlow<PracticeLessonsType?>(null)
    val screenType = _screenType.asStateFlow()

    private val _level = MutableStateFlow<LevelNameDetails?>(null)
    val level = _level.asStateFlow()

    /**
     * Emits nothing until both type and level are non-null. The level header always comes first,
     * followed by exactly one of: placeholders while loading, a single empty-state item when
     * loaded content is empty, or the mapped content. For example, GRAMMAR, loaded, with zero
     * items gives [LevelHeader, EmptyState(Grammar)].
     */
    override val levelContentItems = combine(screenType.filterNotNull(), level.filterNotNull(), levelContent, isLoading) { screenType, levelNameDetails, contents, isLoading ->
        buildList<LearnUiState> {
            // The header flag is false only when the level equals the level of LEVEL_MINUS_1.
            add(LearnUiState.LevelHeader(levelNameDetails, levelNameDetails.level != LevelMapper.LEVEL_MINUS_1.level))
            if (isLoading) {
                addAll(when (screenType) {
                    PracticeLessonsType.GRAMMAR -> {
                        LearnPlaceholders.grammar()
                    }
                    PracticeLessonsType.CONVERSATION -> {
                        LearnPlaceholders.conversation()
                    }
                })
            } else if (contents.isEmpty()) {
                add(LearnUiState.EmptyState(when (screenType) {
                    PracticeLessonsType.GRAMMAR -> {
                        EmptyContentType.Grammar
                    }
                    PracticeLessonsType.CONVERSATION -> {
                        EmptyContentType.Conversation
                    }
                }))
            } else {
                addAll(contents.map {
                    LearnItemMapper.map(it)
                })
            }
        }
    }.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = emptyList())

    private val isScrolledToBottom = MutableStateFlow(false)
    private val isListHeightCompletelyFilled = MutableStateFlow(false)

    /**
     * Overlays stay visible while loading or when an empty state is shown, and hide only when the
     * list fills its height and is scrolled to the bottom. The value is null until the first
     * combination is computed.
     */
    override val canShowOverlayViews =
        combine(levelContentItems, isLoading, isScrolledToBottom, isListHeightCompletelyFilled) { items, loading, scrolledToBottom, listHeightCompletelyFilled ->
            if (loading) return@combine true
            if (items.any { it is LearnUiState.EmptyState }) return@combine true
            if (scrolledToBottom && listHeightCompletelyFilled) return@combine false
            true
        }.stateIn(scope = viewModelScope, started = sharingStarted, initialValue = null)

    init {

        viewModelScope.launch {
            // Only changes to the level details reach _level, so other user updates do not
            // reassign it.
            userRepository.observeUser(100L).filterNotNull().distinctUntilChangedBy { it.currentLevelNameDetails }.collectLatest {
                _level.value = it.currentLevelNameDetails
            }
        }

        viewModelScope.launch {
            // Content is only loaded once the level is known
            onScreenAppear.filterNot { level.firstOrNull() == null }.debounce(400L, dateTimeProvider) { }.collectLatest {
                // Loading runs in its own coroutine in viewModelScope, so a newer signal that
                // restarts collectLatest does not cancel a load already started. Overlapping loads
                // can therefore both finish, which is why the level check follows.
                viewModelScope.launch {
                    // Suspends until setScreenType has been called.
                    val type = screenType.filterNotNull().first()
                    val levelNameDetails = level.filterNotNull().first()
                    val content = contentRepository.getLevelContent(levelNameDetails, type)
                    // A result for a level that is no longer current is dropped; the newer level
                    // triggers its own load.
                    if (level.value != levelNameDetails) return@launch
                    levelContent.value = content
                    // Content is set before the flag clears, so the list does not briefly show an
                    // empty state or stale content while loading ends.
                    isLoading.value = false
                }
            }
        }

        viewModelScope.launch {
            // drop(1) skips the value already held when collection starts, so only later level
            // changes, from the user observer or setLevel, request a reload.
            level.drop(1).collectLatest {
                onScreenAppear.emit(Unit)
            }
        }

        viewModelScope.launch {
            eventBus.subscribe(EventBusEvent.LevelChanged::class,
                LevelChangedHandler(this@PracticeLessonsViewModelImpl, 3)
            )
        }
    }

    override fun setScreenType(type: PracticeLessonsType) {
        _screenType.value = type
    }

    /**
     * Only level headers and animating learn items react; every other item type is ignored.
     */
    override fun onItemClicked(item: LearnUiState) {
        when (item) {
            is LearnUiState.LevelHeader -> {
                viewModelScope.launch {
                    actions.send(
                        PracticeLessonsAction.ShowLevelDetails(
                            level.filterNotNull().first()
                        )
                    )
                }
            }
            is LearnUiState.AnimatingLearnState -> {
                // Clicks while the item is animating do nothing.
                if (!item.isAnimating) {
                    // A locked item sends the sales action at once, without launching a coroutine.
                    if (item.isLocked) {
                        actions.send(
                            PracticeLessonsAction.ShowSales(
                                mode = SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)
                            )
                        )
                    } else {
                        viewModelScope.launch {
                            val lessonStart = AnalyticsEvent.LessonStarted(
                                type = item.lessonType.toLessonType(),
                                source = LessonSource.PRACTICE,
                                isOnboarding = false
                            )
                            val lessonOpen = AnalyticsEvent.LessonOpened(
                                type = item.lessonType.toLessonType(),
                                source = LessonSource.PRACTICE,
                                isOnboarding = false
                            )

                            // Both analytics events are tracked in one call before the open action
                            // is sent in the same coroutine.
                            analytics.track(
                                events = arrayOf(lessonStart, lessonOpen),
                                isOnboarding = false
                            )

                            actions.send(
                                PracticeLessonsAction.OpenLesson(
                                    LessonArguments(
                                        id = item.id,
                                        type = item.lessonType.toLessonType()
                                    )
                                )
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onSearchIconClicked() {
        viewModelScope.launch {
            // Reports the current type; if none is set yet, this suspends until setScreenType is
            // called.
            actions.send(PracticeLessonsAction.ScreenTypeChanged(screenType.filterNotNull().first()))
        }
    }

    override fun setScrolledToBottom(isScrolledToBottom: Boolean) {
        this.isScrolledToBottom.value = isScrolledToBottom
    }

    /**
     * Sets the level directly. The reload watcher reacts to it, and a later user update carrying
     * different level details overwrites it.
     */
    override fun setLevel(levelNameDetails: LevelNameDetails) {
        _level.value = levelNameDetails
    }

    override fun onStart() {
        viewModelScope.launch {
            onScreenAppear.emit(Unit)
        }
    }

    override fun onStop() {
        // Resetting both means the next onStart shows placeholders and loads fresh content instead
        // of showing the previous list.
        isLoading.value = true
        levelContent.value = emptyList()
    }

    override fun setListHeightCompletelyFilled(isCompletelyFilled: Boolean) {
        this.isListHeightCompletelyFilled.value = isCompletelyFilled
    }
}
