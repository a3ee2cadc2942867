/*
 * Backs the practice expressions screen: each appearance of the screen is debounced and then loads
 * expression statistics, which are kept in a state flow. Derived flows turn those statistics into
 * category tiles, the state of the start lesson button and whether overlays may show. User actions
 * become view states sent through the action channels, such as opening a list, a lesson, a
 * purchase or a tooltip. The loading flag and the statistics are shared by the derived flows, so
 * their values together decide what the screen enables.
 */
package practice.expressions

import action.ActionChannels
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.core.LessonType
import config.AuthFlavor
import crash.CrashReporter
import items.ExpressionCategoryItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import source.LessonSource as LessonOrigin
import app.expression.ExpressionRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository
import stats.ExpressionStatistics
import stats.ExpressionStatus
import datetime.DateTimeProvider
import app.stream.StreamSource
import analytics.Analytics
import analytics.AnalyticsEvent
import user.repository.UserRepository
import flows.debounce

/**
 * Implements StreamSource by forwarding every member of that interface to learningTimer through
 * Kotlin delegation.
 */
class PracticeExpressionsViewModel(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    dateTimeProvider: DateTimeProvider,
    private val learningTimer: StreamSource,
    private val flavor: AuthFlavor,
    internal val expressionRepository: ExpressionRepository,
    internal val userSettingsRepository: UserSettingsRepository,
    private val analytics: Analytics,
) : BaseViewModel(crashlytics, userRepository), PracticeExpressionsView, StreamSource by learningTimer {

    override val actions = ActionChannels.create<PracticeExpressionsViewState>(this)

    /**
     * Carries each screen appearance as a signal; the buffer of one lets an emission wait while
     * the collector is busy instead of suspending the emitter.
     */
    private val onScreenAppear = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Starts true and feeds both the start button flow and the overlay flow, so neither enables
     * anything before the first load.
     */
    internal val _isFirstLoading = MutableStateFlow(true)
    /**
     * Default statistics are locked with zero progress and no categories; they stand in until a
     * load replaces them.
     */
    internal val _expressionStatistics = MutableStateFlow(
        ExpressionStatistics(
            aiCorrectedExpressions = 0,
            reviewedExpressions = 0,
            positiveFeedbacksExpressions = 0,
            status = ExpressionStatus.LOCKED,
            progress = 0f,
            lessonId = null,
            categories = emptyList(),
        )
    )

    override val expressionStatistics: StateFlow<ExpressionStatistics> = _expressionStatistics.asStateFlow()

    /**
     * Skipping the default value keeps the placeholder list visible until real statistics arrive,
     * rather than an empty list from the empty default categories.
     */
    override val expressionCategoryItems: StateFlow<List<ExpressionCategoryItem>> = expressionStatistics
        .drop(1) // First is the default value
        .map { statistics -> statistics.categories.map { ExpressionCategoryItem.Category(id = it.id, category = it) } }
        .stateIn(
            viewModelScope,
            sharingStarted,
            buildList<ExpressionCategoryItem> {
                // Produces 24 placeholder tiles with ids -1 down to -24.
                for (id in 1L..24L) {
                    add(ExpressionCategoryItem.Placeholder(id = -id))
                }
            }
        )

    /**
     * Enabled only after the first load and while progress is not exactly 1f; for example,
     * progress 0.5f gives true, progress 1f gives false.
     */
    override val isStartPassiveExpressionsLessonButtonEnabled: StateFlow<Boolean> = combine(_isFirstLoading, _expressionStatistics) {
            isFirstLoading, statistics ->
        !isFirstLoading && statistics.progress != 1f
    }.stateIn(viewModelScope, sharingStarted, false)

    private val isScrolledToLastExpressionCategory = MutableStateFlow(false)

    /**
     * Stays null until both inputs are combined; afterwards it is true while loading or until the
     * last category is visible, so after loading, scrolling to the last category gives false.
     */
    override val canShowOverlays: StateFlow<Boolean?> =
        combine(_isFirstLoading, isScrolledToLastExpressionCategory) { isFirstLoading, isLastExpressionCategoryVisible ->
            isFirstLoading || !isLastExpressionCategoryVisible
        }.stateIn(viewModelScope, sharingStarted, null)

    init {
        viewModelScope.launch {
            onScreenAppear
                .debounce(400L, dateTimeProvider)
                .collectLatest {
                    // Each load runs in its own viewModelScope coroutine, so collectLatest
                    // cancelling its block on a new signal does not cancel a load already started.
                    viewModelScope.launch { loadExpressionStatistics() }
                }
        }
        viewModelScope.launch {
            // Signals once at creation so the statistics load without waiting for onStart.
            onScreenAppear.emit(Unit)
        }
    }

    // region Overrides

    override fun refreshData() {
        // Opens the list of active expressions.
        actions.send(PracticeExpressionsViewState.OpenExpressionList(ExpressionListType.Active))
    }

    override fun openExpression(item: ExpressionCategoryItem) {
        when (item) {
            is ExpressionCategoryItem.Category -> {
                // Only real categories open a list for that category; placeholder taps are
                // ignored.
                actions.send(PracticeExpressionsViewState.OpenExpressionList(ExpressionListType.Category(item.category)))
            }
            is ExpressionCategoryItem.Placeholder -> {
                // No-op
            }
        }
    }
    override fun navigateBack() {
        // Opens the passive expression list.
        actions.send(PracticeExpressionsViewState.OpenExpressionList(ExpressionListType.Passive))
    }

    override fun onStartPassiveExpressionsLessonButtonClicked() {
        viewModelScope.launch {
            // On a StateFlow, first() returns the current statistics without waiting for a new
            // load.
            val data = expressionStatistics.first()
            val action = when(data.status) {
                // A locked status leads to the purchase flow for locked content instead of a
                // lesson.
                ExpressionStatus.LOCKED -> PracticeExpressionsViewState.Purchase(SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT))
                ExpressionStatus.AVAILABLE -> {
                    // Both the started and the opened event are tracked before the lesson is
                    // opened, with no lesson id.
                    analytics.track(
                        AnalyticsEvent.LessonStarted(null, LessonType.EXPRESSION_EXERCISE, LessonOrigin.PRACTICE, false),
                        AnalyticsEvent.LessonOpened(null, LessonType.EXPRESSION_EXERCISE, LessonOrigin.PRACTICE, false),
                    )

                    PracticeExpressionsViewState.OpenLesson(
                        LessonArguments(
                            type = LessonType.EXPRESSION_EXERCISE,
                            expressionListType = ExpressionListType.Passive
                        )
                    )
                }
            }
            actions.send(action)
        }
    }

    override fun showTooltip() {
        // Opens the favourite expression list.
        actions.send(PracticeExpressionsViewState.OpenExpressionList(ExpressionListType.Favourite))
    }

    override fun setOverlayVisible(visible: Boolean) {
        // The view reports whether the last category is visible; this drives canShowOverlays.
        isScrolledToLastExpressionCategory.value = visible
    }

    override fun hideOverlays() {
        // Hiding overlays is what can trigger the one-time tooltip flow.
        viewModelScope.launch {
            startTooltipFlow()
        }
    }

    override fun dismissOverlay() {
        actions.send(PracticeExpressionsViewState.Dismiss)
    }

    override fun onStart() {
        viewModelScope.launch {
            // Each start of the screen asks for a reload; rapid starts fall inside the 400 ms
            // debounce.
            onScreenAppear.emit(Unit)
        }
    }

    // endregion Overrides

    /** The helpers' error handling: the flow's error is shown to the view with [retry]. */
    internal fun <T> handleErrors(flow: Flow<T>, retry: () -> Any?): Flow<T> = flow.handleErrors { onRetry { retry() } }

    private suspend fun loadExpressionStatistics() {
        // Statistics are set before the loading flag is cleared. The reverse order could briefly
        // enable the start button against the default progress of 0. If the repository throws,
        // _isFirstLoading stays true and the error is shown with a retry.
        ExpressionStatisticsLoader(this).load()
    }

    /**
     * Tries to start the tooltip flow if it hasn't been started before.
     */
    private suspend fun startTooltipFlow() {
        val isFivePlus = userSettingsRepository.getBoolean(LessonIntroType.REGISTERED_WITH_AT_LEAST_APP_VERSION_5, false).first()
        // Users flagged as registered with app version 5 or later never get this tooltip flow.
        if (isFivePlus) return

        val isAlreadyShown = userSettingsRepository.getBoolean(LessonIntroType.PRACTICE_COMPONENTS_TOOLTIP_FLOW_SHOWN, false).first()
        if (!isAlreadyShown) {
            // Waits half a second, then shows the tooltip and records it as shown, so later calls
            // find the flag set.
            delay(500)
            actions.send(PracticeExpressionsViewState.ShowTooltip)
            UpdateTooltipFlowSettingCoroutine(this).update()
        }
    }
}
