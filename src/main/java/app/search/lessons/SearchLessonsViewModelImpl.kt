/*
 * Runs a lesson search for the practice screens. Typed text is trimmed, debounced and paired with
 * the chosen practice lesson type; then either the results are cleared or a paged query starts
 * through the delegated pager. The held lessons, the pager state and the empty-content kind are
 * combined into the rows the screen shows. A separate flow decides whether the learning timer
 * shows, from the user's pro status and the list's scroll and fill state. Nothing is searched or
 * listed until setScreenType supplies a type, because every pipeline that reads it drops nulls.
 */
package app.search.lessons

import app.loading.LoadingResultHandler
import crash.CrashReporter
import action.ActionChannels
import base.BaseViewModel
import androidx.lifecycle.viewModelScope
import app.lambdas2.toLessonType
import app.stream.StreamSource
import app.stream.TimerVisibility
import lesson.LessonItem as Lesson
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import analytics.Analytics
import analytics.AnalyticsEvent
import learn.EmptyContentType as EmptyListContentType
import learn.LearnUiState
import learn.LearnPlaceholders as LearnUiStateFactory
import learn.LearnItemMapper as LessonUiMapper
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import source.LessonSource
import paging.Pager
import paging.PagerState
import user.repository.UserRepository

/**
 * FlowPreview is opted into because the search pipeline uses debounce.
 */
@OptIn(FlowPreview::class)
class SearchLessonsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val analytics: Analytics,
    private val learningTimer: StreamSource,
    private val pager: Pager<List<Lesson>>,
) : BaseViewModel(
    crashlytics, userRepository
),
    SearchLessonsViewModel,
    StreamSource by learningTimer,
    Pager<List<Lesson>> by pager {

    /**
     * Holds the coroutine collecting pages for the latest query, so that a newer query can cancel
     * it before it loads more pages.
     */
    private var currentSearchJob: Job? = null

    /**
     * Stays null until setScreenType is called, which holds back the search pipeline, the
     * empty-content mapping and listItems.
     */
    private val _screenType = MutableStateFlow<PracticeLessonsType?>(null)
    override val practiceLessonType: StateFlow<PracticeLessonsType?> = _screenType.asStateFlow()

    /**
     * Lessons currently held for the list; every new query and every short query empties it first.
     */
    private val levelContent = MutableStateFlow(listOf<Lesson>())

    /**
     * Asks the pager for more only once some lessons are held, so an empty list never triggers a
     * next-page request.
     */
    override fun loadNextPageIfLoaded() {
        if (levelContent.value.isNotEmpty()) {
            pager.markLastItemReached()
        }
    }

    /**
     * Only acts when lessons are held; it resets the pager but does not start a query itself.
     */
    override fun clearAndReload() {
        if (levelContent.value.isNotEmpty()) {
            levelContent.value = emptyList()
            pager.reset()
        }
    }

    override val actions = ActionChannels.create<SearchLessonsAction>(this)

    /**
     * Internal accessors that give same-module code access to private state.
     */
    internal fun levelContentOf(viewModel: SearchLessonsViewModelImpl) = viewModel.levelContent
    internal fun emptyListContentTypeOf(viewModel: SearchLessonsViewModelImpl) = viewModel.emptyListContentType
    internal fun getPracticeLessonType() = practiceLessonType

    /** Shows the flow's error; its retry hands the error to [onError]. */
    internal fun <T> withErrorHandler(flow: Flow<T>, onError: suspend (Throwable) -> Unit): Flow<T> =
        flow.handleErrors { { error: Throwable -> viewModelScope.launch { onError(error) } } }

    /**
     * Null until a lesson type is known; listItems filters nulls, so it emits nothing before the
     * first value here.
     */
    private val emptyListContentType: MutableStateFlow<EmptyListContentType?> =
        MutableStateFlow(null)

    override fun clearSearchText() {
        searchText.value = ""
    }

    override val searchText = MutableStateFlow("")

    /**
     * This block reads fields declared above it, so it must stay below them; properties initialise
     * in declaration order, and moving it up would read them before they are set.
     */
    init {
        viewModelScope.launch {
            // drop(1) skips the initial empty text, so nothing runs until the user types. Example:
            // typing "ab" then "abc " within 500 ms yields one emission, "abc"; a later "abc" is
            // dropped as a duplicate. The combine also re-runs the last text when the lesson type
            // changes.
            searchText
                .drop(1)
                .map { it.trim() }
                .debounce(500)
                .distinctUntilChanged()
                .combine(_screenType.filterNotNull()) { searchText, practiceLessonType ->
                    searchText to practiceLessonType
                }
                .collect { (searchText, practiceLessonType) ->
                    currentSearchJob?.cancel()
                    // Queries shorter than three characters clear the results and show the hint
                    if (searchText.length < 3) {
                        // Short query: no job is kept, the hint replaces the empty-state content,
                        // and the held lessons and pager state are cleared.
                        currentSearchJob = null
                        emptyListContentType.value = EmptyListContentType.Hint
                        levelContent.value = emptyList()
                        pager.reset()
                    } else {
                        // The old results are cleared before the new job starts, so rows from the
                        // previous query never mix with the new one.
                        levelContent.value = emptyList()
                        pager.reset()
                        currentSearchJob = viewModelScope.launch {
                            pager.collectPagingItems(
                                coroutineScope = this,
                                queryParams = mapOf(
                                    "searchText" to searchText,
                                    "practiceLessonType" to practiceLessonType
                                ),
                                loadingResultHandler = LoadingResultHandler(
                                    this@SearchLessonsViewModelImpl,
                                    3
                                )
                            )
                        }
                    }
                }
        }
        // collectLatest maps each lesson type to its empty-state content; a later short query
        // replaces this with the hint.
        viewModelScope.launch {
            _screenType.filterNotNull().collectLatest { practiceLessonType ->
                emptyListContentType.value = when (practiceLessonType) {
                    PracticeLessonsType.GRAMMAR -> EmptyListContentType.Grammar
                    PracticeLessonsType.CONVERSATION -> EmptyListContentType.Conversation
                }
            }
        }
    }

    private val isScrolledToBottom = MutableStateFlow(false)
    private val isListHeightCompletelyFilled = MutableStateFlow(false)

    override fun setScrolledToBottom(value: Boolean) {
        isScrolledToBottom.value = value
    }

    override fun setListHeightCompletelyFilled(value: Boolean) {
        isListHeightCompletelyFilled.value = value
    }

    /**
     * Example: a pro user always gets HIDE; otherwise an unfilled list shows the timer, and a
     * filled list hides it only at the bottom after the last page. The pager state is read here,
     * not combined, so a change in it alone does not re-evaluate. UNINITIALIZED holds until the
     * first non-null user arrives.
     */
    override val timerVisibility: StateFlow<TimerVisibility> = combine(
        userRepository.observeUser(100L).filterNotNull(),
        isScrolledToBottom,
        isListHeightCompletelyFilled
    ) { user, isScrolledToBottom, isListHeightCompletelyFilled ->
        when {
            user.isPro -> TimerVisibility.HIDE
            !isListHeightCompletelyFilled -> TimerVisibility.SHOW
            isScrolledToBottom && getPagingState().value == PagerState.LAST_PAGE_REACHED -> TimerVisibility.HIDE
            else -> TimerVisibility.SHOW
        }
    }
        .stateIn(viewModelScope, sharingStarted, TimerVisibility.UNINITIALIZED)

    override fun setScreenType(lessonsType: PracticeLessonsType) {
        this._screenType.value = lessonsType
    }

    /**
     * Example: LOADING with no lessons gives the type's placeholder rows; LOADING with five
     * lessons gives five rows plus a Loading row; not loading and empty gives one EmptyState;
     * otherwise only the mapped lessons. Eagerly keeps this flow computing even with no collector.
     */
    override val listItems = combine(
        _screenType.filterNotNull(),
        levelContent,
        getPagingState(),
        emptyListContentType.filterNotNull(),
    ) { practiceLessonType, levelContent, pagingState, emptyContentType ->
        buildList {
            if (pagingState == PagerState.LOADING && levelContent.isEmpty()) {
                addAll(
                    when (practiceLessonType) {
                        PracticeLessonsType.GRAMMAR -> LearnUiStateFactory.grammar()
                        PracticeLessonsType.CONVERSATION -> LearnUiStateFactory.conversation()
                    }
                )
            } else if (pagingState == PagerState.LOADING) {
                addAll(levelContent.map(LessonUiMapper::map))
                add(LearnUiState.Loading)
            } else if (levelContent.isEmpty()) {
                add(LearnUiState.EmptyState(content = emptyContentType))
            } else {
                addAll(levelContent.map(LessonUiMapper::map))
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Each click handler only sends an action; the screen acting on the channel does the
     * navigation or opens the sales screen.
     */
    override fun onBackClicked() {
        actions.send(SearchLessonsAction.Back)
    }

    override fun onRetryClicked() {
        actions.send(SearchLessonsAction.Retry)
    }

    override fun onTimerClicked() {
        actions.send(SearchLessonsAction.ShowSales(SalesMode.FetchByPosition(SalesPosition.NO_MORE_TIME)))
    }

    /**
     * Only AnimatingLearnState items react. A click during animation is ignored, and a locked item
     * opens sales instead of the lesson.
     */
    override fun onItemClicked(item: LearnUiState) {
        if (item is LearnUiState.AnimatingLearnState) {
            if (item.isAnimating) return
            if (item.isLocked) {
                actions.send(
                    SearchLessonsAction.ShowSales(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT))
                )
                return
            }
            // Both analytics events are tracked before the open action is sent, inside one
            // coroutine, so that order holds.
            viewModelScope.launch {
                val lessonType = item.lessonType.toLessonType()
                analytics.track(
                    arrayOf<AnalyticsEvent>(
                        AnalyticsEvent.LessonStarted(
                            stickerId = null,
                            type = lessonType,
                            source = LessonSource.PRACTICE,
                            crownGoal = false
                        ),
                        AnalyticsEvent.LessonOpened(
                            stickerId = null,
                            type = lessonType,
                            source = LessonSource.PRACTICE,
                            crownGoal = false
                        )
                    ),
                    false
                )
                actions.send(
                    SearchLessonsAction.OpenLesson(
                        lessonArguments = LessonArguments(
                            id = item.id,
                            type = lessonType
                        )
                    )
                )
            }
        }
    }
}
