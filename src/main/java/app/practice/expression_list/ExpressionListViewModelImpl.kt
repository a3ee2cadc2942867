/*
 * Holds the state of a paged list of expressions and turns it into list rows, the visibility of a
 * learning timer and whether the start-lesson button is enabled. Three calls, the init block,
 * onStart and onListBottomReached, emit a screen-appear signal. After a 400 ms debounce, each
 * signal launches a ScreenAppearTask that is given this view model, and that task reads and writes
 * the internal flows. Three derived StateFlows combine the screen type, expressions, reload flag
 * and paging state. onStop resets every loading flow to its starting value, so the next onStart
 * begins again from page 0 with skeleton rows.
 */
package app.practice.expression_list

import user.repository.UserRepository
import base.BaseViewModel
import app.expression.ExpressionRepository
import paging.PagerState
import datetime.DateTimeProvider
import crash.CrashReporter
import action.ActionChannel
import action.ActionChannels
import stats.ExpressionStatus as ExpressionAvailability
import flows.debounce
import app.stream.StreamSource
import app.stream.TimerVisibility
import app.practice.expression_item.ExpressionItem
import analytics.Analytics
import analytics.AnalyticsEvent
import source.LessonSource as CohortSource
import vibration.VibrationPattern.TAP as ShortTap
import vibration.Vibrator
import androidx.lifecycle.viewModelScope
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.practice.ExpressionCategory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * The learning-timer members come from delegating StreamSource to learningTimer, and only
 * timerVisibility is overridden here.
 */
class ExpressionListViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    dateTimeProvider: DateTimeProvider,
    internal val expressionRepository: ExpressionRepository,
    learningTimer: StreamSource,
    private val analytics: Analytics,
    private val vibrator: Vibrator,
) : BaseViewModel(crashlytics, userRepository),
    ExpressionListViewModel,
    StreamSource by learningTimer {
    override val actions: ActionChannel<ExpressionListActions> = ActionChannels.create(this)
    /**
     * Internal alias of actions, for code in this module such as ScreenAppearTask.
     */
    internal val actionChannel get() = actions

    /** Shows the flow's error with [retry]. */
    internal fun <T> withErrorHandling(flow: Flow<T>, retry: () -> Any?): Flow<T> = flow.handleErrors { onRetry { retry() } }
    /**
     * Replay of 1 means a signal emitted before the collector in init subscribes is still
     * delivered. The extra buffer of 5 lets emit return without waiting for a slow collector.
     */
    private val onScreenAppear: MutableSharedFlow<Unit> = MutableSharedFlow(1, 5)
    /**
     * Starts as true so that the first frame shows skeleton rows instead of the empty-state card.
     */
    internal val isReloading: MutableStateFlow<Boolean> = MutableStateFlow(true)
    internal val pagingState: MutableStateFlow<PagerState> =
        MutableStateFlow(PagerState.FIRST_PAGE_NOT_LOADED_YET)
    /**
     * Page counter read by code outside this file; onStop sets it back to 0.
     */
    internal val page: MutableStateFlow<Int> = MutableStateFlow(0)
    private val _screenType = MutableStateFlow<ExpressionListType?>(null)
    val screenType: StateFlow<ExpressionListType?> = _screenType.asStateFlow()
    override val screenTypeFlow: StateFlow<ExpressionListType?> get() = screenType
    override val loadingFlow: StateFlow<Boolean> get() = isReloading
    internal val expressions: MutableStateFlow<List<Expression>> =
        MutableStateFlow(listOf())
    internal val expressionCategory: MutableStateFlow<ExpressionCategory?> =
        MutableStateFlow(null)
    /**
     * Ids of expressions whose favourite toggle is still running; a second tap on one of these ids
     * is ignored.
     */
    private val expressionFavouritesInProgress = Collections.synchronizedList(mutableListOf<Long>())
    /**
     * -1 until the UI reports a position through onPageChanged.
     */
    private val lastVisibleItemIndex: MutableStateFlow<Int> = MutableStateFlow(-1)
    private val isListHeightCompletelyFilled: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
    internal val lessonAvailabilityStatus: MutableStateFlow<ExpressionAvailability?> =
        MutableStateFlow(null)


    /**
     * Emits nothing but the initial empty list until setScreenType gives a non-null type. While
     * reloading it builds 20 rows, skeletons with ids -1 to -10, each followed by a Divider(true).
     * An empty loaded list gives a single TextCardItem. Otherwise there are two rows per
     * expression, plus a Loading row while the next page loads, so 3 expressions during LOADING
     * give 7 rows.
     */
    private val expressionItems: StateFlow<List<ExpressionItem>> =
        combine(
            screenType.filterNotNull(),
            expressions,
            isReloading,
            pagingState
        ) { screenType, expressions, isReloading, pagingState ->
            val items = mutableListOf<ExpressionItem>()
            if (isReloading) {
                (1L..10L).forEach { counter ->
                    items.add(ExpressionItem.SkeletonItem(-counter))
                    items.add(ExpressionItem.Divider(true))
                }
            } else if (expressions.isEmpty()) {
                items.add(ExpressionItem.TextCardItem(screenType))
            } else {
                items.addAll(buildList<ExpressionItem> {
                    expressions.forEach {
                        add(ExpressionItem.FilterChoice(it.id, it))
                        add(ExpressionItem.Divider(false))
                    }
                })

                if (pagingState == PagerState.LOADING) {
                    items.add(ExpressionItem.Loading)
                }
            }

            items
        }.stateIn(viewModelScope, SharingStarted.Eagerly, listOf())

    /**
     * Branch order matters: a pro user always hides the timer. For anyone else the timer stays
     * shown until loading is done and the last row is visible, and also while the list does not
     * fill its height. With 7 rows, the index must be 6.
     */
    override val timerVisibility: StateFlow<TimerVisibility> =
        combine(
            lastVisibleItemIndex,
            userRepository.observeUser(100).filterNotNull(),

            expressionItems,
            isReloading,
            isListHeightCompletelyFilled
        ) { lastVisibleItem, user, expressionItems, isReloading, isListHeightCompletelyFilled ->
            when {
                user.isPro -> TimerVisibility.HIDE
                expressionItems.any { it is ExpressionItem.TextCardItem } -> TimerVisibility.SHOW
                isReloading -> TimerVisibility.SHOW
                lastVisibleItem != expressionItems.size - 1 -> TimerVisibility.SHOW
                !isListHeightCompletelyFilled -> TimerVisibility.SHOW
                else -> TimerVisibility.HIDE
            }
        }.stateIn(viewModelScope, sharingStarted, TimerVisibility.UNINITIALIZED)

    /**
     * FilterChoice rows exist only after a non-empty load. The Favourite list also needs at least
     * one expression that is currently marked as favourite.
     */
    override val isStartLessonButtonEnabled: StateFlow<Boolean> =
        combine(expressionItems, screenType, this.expressions) { items, listType, list ->
            val hasChoice = items.any { it is ExpressionItem.FilterChoice }
            if (listType == ExpressionListType.Favourite)
                hasChoice && list.any { it.isFavourite }
            else
                hasChoice
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override fun onBackClicked() {
        actions.send(ExpressionListActions.Back)
    }

    override fun onTimerClicked() {
        // A timer tap always opens the sales page at the NO_MORE_TIME position.
        actions.send(ExpressionListActions.ShowSalesPage(SalesMode.FetchByPosition(SalesPosition.NO_MORE_TIME)))
    }

    init {
        viewModelScope.launch {
            // Every debounced screen-appear signal launches a new ScreenAppearTask
            onScreenAppear
                .debounce(400, dateTimeProvider)
                .collectLatest {
                    // The task is launched in viewModelScope and not in the collectLatest block,
                    // so a newer signal does not cancel a task that is already running.
                    viewModelScope.launch(block = ScreenAppearTask(this@ExpressionListViewModelImpl, null))
                }
        }

        viewModelScope.launch {
            // Starts the first load when the view model is created, without waiting for onStart.
            onScreenAppear.emit(Unit)
        }
    }

    /**
     * Swaps in the item with the same id and keeps the list order. It does nothing if the id is no
     * longer present, for example after onStop has cleared the list.
     */
    private fun replaceExpression(expression: Expression) {
        expressions.value = expressions.value.map {
            when (it.id) {
                expression.id -> expression
                else -> it
            }
        }
    }

    /**
     * Only FilterChoice rows open an expression; skeleton, divider, card and loading rows are
     * ignored.
     */
    override fun setExpressionFilter(item: ExpressionItem) {
        when (item) {
            is ExpressionItem.FilterChoice -> {
                actions.send(
                    ExpressionListActions.OpenExpression(item.expression)
                )
            }

            else -> {
                Unit
            }
        }
    }

    override fun onPageChanged(index: Int) {
        lastVisibleItemIndex.value = index
    }

    override fun onStart() {
        viewModelScope.launch {
            onScreenAppear.emit(Unit)
        }
    }

    /**
     * The reset puts expressionItems back into skeleton mode, and it makes
     * onStartLessonButtonClicked wait until an availability status arrives again.
     */
    override fun onStop() {
        isReloading.value = true
        expressions.value = listOf()
        lessonAvailabilityStatus.value = null
        pagingState.value = PagerState.FIRST_PAGE_NOT_LOADED_YET
        page.value = 0
    }

    override fun onListBottomReached() {
        // The IDLE check stops repeated bottom-reached calls from requesting the same page twice.
        // The LOADING state adds the Loading row and goes through the same debounced signal.
        if (pagingState.value == PagerState.IDLE) {
            pagingState.value = PagerState.LOADING
            viewModelScope.launch { onScreenAppear.emit(Unit) }
        }
    }

    override fun setFavouriteVisible(isVisible: Boolean) {
        isListHeightCompletelyFilled.value = isVisible
    }

    override fun setScreenType(type: ExpressionListType) {
        _screenType.value = type
    }

    override fun onItemFavouriteButtonClicked(item: ExpressionItem.FilterChoice) {
        // The view updates first. The expression is flipped locally, and then the repository is
        // called with the new value. The lambda given to handleErrors puts back the unchanged
        // expression. On completion, whatever the outcome, the id is released and a short tap
        // vibration plays. Each value the repository emits replaces the row again.
        synchronized(expressionFavouritesInProgress) {
            if (expressionFavouritesInProgress.contains(item.expression.id)) {
                return
            }
            viewModelScope.launch {
                expressionFavouritesInProgress.add(item.expression.id)
                replaceExpression(item.expression.copy(isFavourite = !item.expression.isFavourite))
                expressionRepository.setFavourite(item.expression.id, !item.expression.isFavourite)
                    .handleErrors {
                        { _ ->
                            replaceExpression(item.expression)
                            false
                        }
                    }
                    .onCompletion {
                        expressionFavouritesInProgress.remove(item.expression.id)
                        vibrator.vibrate(ShortTap)
                    }
                    .collect { replaceExpression(it) }
            }
        }
    }

    override val expressionsFlow: StateFlow<List<ExpressionItem>> get() = expressionItems

    override fun onStartLessonButtonClicked() {
        viewModelScope.launch {
            // Suspends until a non-null status is set. A LOCKED status opens the sales page and
            // stops before any lesson is opened.
            when (lessonAvailabilityStatus.filterNotNull().first()) {
                ExpressionAvailability.LOCKED -> {
                    actions.send(
                        ExpressionListActions.ShowSalesPage(
                            SalesMode.FetchByPosition(
                                SalesPosition.LOCKED_CONTENT
                            )
                        )
                    )
                    return@launch
                }

                ExpressionAvailability.AVAILABLE -> {
                    // Two events are tracked, one for lesson started and one for lesson opened,
                    // both for an expression exercise from practice.
                    analytics.track(
                        arrayOf(
                            AnalyticsEvent.LessonStarted(
                                null,
                                LessonType.EXPRESSION_EXERCISE,
                                CohortSource.PRACTICE,
                                false
                            ), AnalyticsEvent.LessonOpened(
                                null,
                                LessonType.EXPRESSION_EXERCISE,
                                CohortSource.PRACTICE,
                                false
                            )
                        ), false
                    )
                }
            }
            // The lesson receives the list type that is current now, waiting first if none has
            // been set.
            val type = screenType.filterNotNull().first()
            actions.send(
                ExpressionListActions.OpenLesson(
                    LessonArguments(
                        type = LessonType.EXPRESSION_EXERCISE,
                        expressionListType = type
                    )
                )
            )
        }
    }
}
