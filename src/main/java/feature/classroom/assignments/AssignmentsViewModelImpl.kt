/*
 * Pages a class's assignments, looks up each assignment's lessons in the lesson repository, and
 * flattens them into header and lesson rows for the screen. Setting the filters starts pager
 * collection, and each page result is merged into the assignment and lesson-map state flows. Those
 * flows combine with the paging state and loadingItems to give assignmentItems, and a non-null
 * loadingItems replaces the built list while a reload is running. Actions for opening a lesson,
 * showing sales, reloading and the loading overlay go out through one action channel. An event-bus
 * Refresh can trigger a reset, but only after an unlocked lesson has been opened.
 */
package feature.classroom.assignments

import action.ActionChannel
import action.ActionChannels
import analytics.Analytics
import androidx.lifecycle.viewModelScope
import app.stream.StreamSource
import com.belriria.student.model.classroom.Assignment
import assignment.AssignmentLesson
import assignment.AssignmentListItem
import assignment.ListItems
import base.BaseViewModel
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.classroom.AssignmentsType
import completion.CompletionState
import connector.ConnectorVisibility
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import label.AssignmentLabel
import lesson.LessonRepository
import lock.LockState
import paging.Pager
import paging.PagerState
import status.AssignmentStatus
import datetime.DateTimeProvider
import user.repository.UserRepository

/**
 * Pager and StreamSource members that are not overridden here go straight to the injected pager
 * and learningTimer.
 */
class AssignmentsViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val lessonRepository: LessonRepository,
    private val dateTimeProvider: DateTimeProvider,
    private val learningTimer: StreamSource,
    private val eventBus: EventBus,
    private val analytics: Analytics,
    private val pager: Pager<List<Assignment>>
) : BaseViewModel(crashlytics, userRepository),
    AssignmentsViewModel,
    StreamSource by learningTimer,
    Pager<List<Assignment>> by pager {

    /**
     * Stays null until updateFilters runs, and the paging combine in init drops nulls, so nothing
     * loads until both the type and the class id are set.
     */
    private val _assignmentsType = MutableStateFlow<AssignmentsType?>(null)
    private val assignmentsType = _assignmentsType.asStateFlow()

    private val _classId = MutableStateFlow<String?>(null)
    private val classId = _classId.asStateFlow()

    private val actions = ActionChannels.create<AssignmentsAction>(this)

    /**
     * Null means not loaded or cleared by a reset; while null, the filterNotNull in
     * assignmentItems keeps the combine from building rows out of stale data.
     */
    private val assignments: MutableStateFlow<List<Assignment>?> = MutableStateFlow(null)
    private val assignmentLessonsByLessonId: MutableStateFlow<Map<Long, AssignmentLesson>?> =
        MutableStateFlow(null)

    /**
     * When non-null, this list is shown instead of the built rows; reset sets it to
     * ListItems.empty() and a page result sets it back to null.
     */
    private val loadingItems: MutableStateFlow<List<AssignmentListItem>?> = MutableStateFlow(null)

    /**
     * Gate for reset: set true when an unlocked lesson is opened, set false again once a reset has
     * run.
     */
    private val isReloadAssignmentsEnabled = MutableStateFlow(false)

    private val _languageCode = MutableStateFlow<String?>(null)
    /**
     * Nulls are filtered out, so first() on this flow suspends until updateFilters supplies a
     * code.
     */
    private val languageCode: Flow<String> = _languageCode.filterNotNull()

    /**
     * Emits nothing new until the first page has filled both filtered flows, and starts as
     * ListItems.empty(), which canShow treats as an overlay case.
     */
    private val assignmentItems: StateFlow<List<AssignmentListItem>> = combine(
        assignments.filterNotNull(),
        assignmentLessonsByLessonId.filterNotNull(),
        pager.getPagingState(),
        loadingItems,
        ::buildAssignmentItems
    ).stateIn(viewModelScope, sharingStarted, ListItems.empty())


    private val isScrolledToBottom = MutableStateFlow<Boolean>(false)
    private val isListHeightCompletelyFilled = MutableStateFlow<Boolean>(false)

    /**
     * The 100 ms debounce hides short changes in scroll and layout; null means no value has been
     * worked out yet.
     */
    private val canShowOverlayViews: StateFlow<Boolean?> = combine(
        assignmentItems,
        isScrolledToBottom,
        isListHeightCompletelyFilled,
        ::canShow
    )
        .debounce(100)
        .stateIn(viewModelScope, sharingStarted, null)

    init {
        // Each new class id and type pair starts a pager collection with those values as
        // parameters; exceptions in a page flow become Result.failure so onPagerResult handles
        // them like any other result.
        viewModelScope.launch {
            combine(classId.filterNotNull(), assignmentsType.filterNotNull()) { classId, assignmentsType ->
                pager.collectPagingItems(viewModelScope, mapOf("classId" to classId, "assignmentType" to assignmentsType.typeName)) { page ->
                    page.map { Result.success(it) }.catch { emit(Result.failure(it)) }.onEach(::onPagerResult).launchIn(viewModelScope)
                }
            }.collect()
        }
        // collectLatest restarts the 300 ms delay for every qualifying list, so the overlay action
        // is sent only once the list has held a real first header for that long.
        viewModelScope.launch {
            // Reacts once the list starts with a real (non-placeholder) assignment header
            assignmentItems
                .map { it.firstOrNull() }
                .filterIsInstance<AssignmentListItem.AssignmentHeader>()
                .filterNot { it.isPlaceholder }
                .collectLatest {
                    delay(300)
                    actions.send(AssignmentsAction.ShowLoadingOverlayAction)
                }
        }
        viewModelScope.launch {
            // A Refresh event is ignored by reset unless reload is enabled and no page is loading.
            eventBus.subscribe(EventBusEvent.Refresh::class) {
                reset()
            }
        }
    }

    override fun getActions(): ActionChannel<AssignmentsAction> {
        return actions
    }

    /**
     * On failure, null data becomes empty lists so the combine can build, and loadingItems is
     * cleared; with both lists empty the screen shows the single Empty row. The block given to
     * handleError puts back the reload state used by reset and restarts the pager.
     */
    private fun onPagerResult(result: Result<List<Assignment>>) {
        result.onFailure { error ->
            assignmentLessonsByLessonId.value = assignmentLessonsByLessonId.value.orEmpty()
            assignments.value = assignments.value.orEmpty()
            loadingItems.value = null
            handleError(error) {
                loadingItems.value = ListItems.empty()
                assignments.value = null
                assignmentLessonsByLessonId.value = null
                pager.reset()
            }
        }
        // Lessons are fetched with the current language, and the map is updated before the
        // assignments so the rebuild fired by the new assignments already finds their lessons. New
        // map entries replace entries that have the same lesson id, and assignments are appended
        // to the earlier pages.
        result.onSuccess { newAssignments ->
            viewModelScope.launch {
                val currentLanguageCode = languageCode.first()
                val newLessons = newAssignments
                    .flatMap { assignment -> assignment.lessons }
                    .associate { lesson ->
                        lesson.lessonId to lessonRepository.getAssignmentLesson(lesson.lessonId, currentLanguageCode)
                    }
                assignmentLessonsByLessonId.value = assignmentLessonsByLessonId.value.orEmpty() + newLessons
                assignments.value = assignments.value.orEmpty() + newAssignments
                loadingItems.value = null
            }
        }
    }

    /**
     * Suspends until a language code is known.
     */
    private suspend fun openLesson(item: AssignmentListItem.AssignmentItem) {
        actions.send(AssignmentsAction.OpenLesson(item.id, item.assignmentId, languageCode.first()))
    }

    fun getAssignmentsType(): StateFlow<AssignmentsType?> {
        return assignmentsType
    }

    fun getClassId(): StateFlow<String?> {
        return classId
    }

    fun getActionsFlow(): ActionChannel<AssignmentsAction> {
        return actions
    }

    /**
     * Returns true for the reset placeholder list or any list with an Empty row; otherwise it
     * returns false only when the list fills the height and is scrolled to the bottom. For
     * example, filled=true with scrolled=true gives false, and filled=false gives true.
     */
    private fun canShow(
        assignmentItems: List<AssignmentListItem>,
        isScrolledToBottom: Boolean,
        isListHeightCompletelyFilled: Boolean
    ): Boolean {
        return when {
            assignmentItems == ListItems.empty() -> {
                true
            }
            assignmentItems.isNotEmpty() && assignmentItems.any { it is AssignmentListItem.Empty } -> {
                true
            }
            else -> isListHeightCompletelyFilled.not() || isScrolledToBottom.not()
        }
    }

    private fun buildAssignmentItems(
        assignments: List<Assignment>,
        assignmentLessonsByLessonId: Map<Long, AssignmentLesson>,
        pagingState: PagerState,
        loadingItems: List<AssignmentListItem>?
    ): List<AssignmentListItem> {
        // During a reload the placeholder list wins over any paging state.
        if (loadingItems != null) {
            return loadingItems
        }
        val isLoading = pagingState == PagerState.LOADING
        val items = mutableListOf<AssignmentListItem>()
        // If assignments are empty but the lesson map is not, nothing is added here, so the result
        // is either empty or just a Loading row.
        if (assignments.isEmpty() && assignmentLessonsByLessonId.isEmpty()) {
            items.add(AssignmentListItem.Empty)
            return items
        }
        for (assignment in assignments) {
            val state = assignment.state
            // PENDING and LATE_SUBMITTED require a non-null date, because the !! throws otherwise;
            // any status other than these three shows as Missed.
            val statusLabel = when (state.status) {
                AssignmentStatus.PENDING -> AssignmentLabel.Pending(dateTimeProvider.formatDate(state.date!!))
                AssignmentStatus.LATE_SUBMITTED -> AssignmentLabel.LateSubmitted(dateTimeProvider.formatDate(state.date!!))
                AssignmentStatus.SOLVED -> AssignmentLabel.Solved
                else -> AssignmentLabel.Missed
            }
            val typeLabel = if (assignment.isMandatory) AssignmentLabel.Mandatory else AssignmentLabel.Optional
            // The header id is the hash of the assignment id widened to Long, so two different ids
            // can collide.
            items.add(
                AssignmentListItem.AssignmentHeader(
                    assignment.id.hashCode().toLong(),
                    assignment.title,
                    assignment.description,
                    typeLabel,
                    statusLabel,
                    false
                )
            )
            // Lessons missing from the map are skipped, but the neighbours below come from the
            // full reference list. With three lessons the rows get SHOW_BOTTOM, SHOW_BOTH and
            // SHOW_TOP, and a single lesson gets SHOW_NONE.
            assignment.lessons.forEachIndexed { index, lessonReference ->
                val lesson = assignmentLessonsByLessonId[lessonReference.lessonId]
                if (lesson != null) {
                    // Neighbouring lessons of the assignment decide which connector lines are drawn
                    val previous = if (index > 0) assignment.lessons[index - 1] else null
                    val next = if (index < assignment.lessons.lastIndex) assignment.lessons[index + 1] else null
                    // A result is matched by lesson id; a score of exactly 1.0f counts as perfect,
                    // and the percentage is truncated, so 0.875 becomes 87. The description is
                    // shown only when there is no result.
                    val result = assignment.results?.firstOrNull { it.lesson.id == lesson.id }
                    val completionState = when {
                        result == null -> CompletionState.NOT_COMPLETED
                        result.score == 1.0f -> CompletionState.PERFECTLY_COMPLETED
                        else -> CompletionState.COMPLETED
                    }
                    val connectorVisibility = when {
                        previous != null && next != null -> ConnectorVisibility.SHOW_BOTH
                        previous != null && next == null -> ConnectorVisibility.SHOW_TOP
                        previous == null && next != null -> ConnectorVisibility.SHOW_BOTTOM
                        else -> ConnectorVisibility.SHOW_NONE
                    }
                    items.add(
                        AssignmentListItem.AssignmentItem(
                            false,
                            lesson.id,
                            lesson.title,
                            if (result == null) lesson.description else null,
                            lesson.type,
                            completionState,
                            lesson.lockState == LockState.LOCKED,
                            connectorVisibility,
                            result?.let { (it.score * 100).toInt() },
                            assignment.id
                        )
                    )
                }
            }
        }
        // A trailing Loading row is added while the next page is in flight.
        if (isLoading) {
            items.add(AssignmentListItem.Loading)
        }
        return items
    }

    override fun markLastItemReached() {
        pager.markLastItemReached()
    }

    /**
     * The data is cleared before the pager restarts so that new pages are not appended to the old
     * ones; reload is then disabled until another lesson is opened.
     */
    override fun reset() {
        if (pager.getPagingState().value == PagerState.LOADING || isReloadAssignmentsEnabled.value.not()) {
            return
        }
        actions.send(AssignmentsAction.ReloadAction)
        loadingItems.value = ListItems.empty()
        assignments.value = null
        assignmentLessonsByLessonId.value = null
        pager.reset()
        isReloadAssignmentsEnabled.value = false
    }

    override fun init(groupId: String, groupName: String, assignmentCodeExam: Boolean) {
        viewModelScope.launch {
            // Uses the current user's target language code, or an empty string when there is none.
            val languageCode = userRepository.getCurrentUser().targetLanguage?.code.orEmpty()
            updateFilters(AssignmentsType.of(assignmentCodeExam), groupId, languageCode)
        }
    }

    override fun updateFilters(assignmentsType: AssignmentsType, classId: String, languageCode: String) {
        _assignmentsType.value = assignmentsType
        _classId.value = classId
        // Setting the language code resumes any pending languageCode.first() calls.
        _languageCode.value = languageCode
    }

    override fun onItemClicked(item: AssignmentListItem) {
        viewModelScope.launch {
            // Placeholder rows and non-lesson rows are ignored.
            val assignmentItem = (item as? AssignmentListItem.AssignmentItem)?.takeUnless { it.isPlaceholder }
            if (assignmentItem != null) {
                // Locked lessons open sales at the locked-content position instead of the lesson.
                if (assignmentItem.lockedContent) {
                    actions.send(
                        AssignmentsAction.ShowSales(
                            SalesMode.FetchByPosition(SalesPosition.LOCKED_CONTENT)
                        )
                    )
                } else {
                    viewModelScope.launch {
                        openLesson(assignmentItem)
                    }
                    // Allows the next reset, whether from a Refresh event or a direct call, to
                    // reload the list.
                    isReloadAssignmentsEnabled.value = true
                }
            }
        }
    }

    override fun setScrolledToBottom(isTop: Boolean) {
        // The given flag is stored as-is and feeds canShow.
        isScrolledToBottom.value = isTop
    }

    override fun setListHeightCompletelyFilled(isFilled: Boolean) {
        isListHeightCompletelyFilled.value = isFilled
    }

    override fun getAssignmentItems(): StateFlow<List<AssignmentListItem>> {
        return assignmentItems
    }

    override fun getCanShowOverlayViews(): StateFlow<Boolean?> {
        return canShowOverlayViews
    }

}
