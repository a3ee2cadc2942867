/*
 * Pages through the user's earned streak history one page at a time. It exposes the loaded page,
 * whether older or newer pages exist, and that page as grouped calendar days. Every change to the
 * page value passes through flatMapLatest, which reads the cache or fetches from the repository.
 * All exposed StateFlows derive from the resulting currentStreak. A loading flag set around
 * fetches gates the two page-turn methods, so a turn is ignored while a fetch runs or when the
 * current page reports no neighbour in that direction.
 */
package app.streak.calendar

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import base.ErrorHandling
import crash.CrashReporter
import action.ActionChannel
import action.createChannel
import app.streak.group.SnapPosition
import app.streak.group.StreakDayState
import app.streak.group.StreakScreenType
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import lessonresult.streak.toStreakDays
import lessonresult.streak.toStreakGroups
import user.repository.UserRepository

@Suppress("EXPERIMENTAL_API_USAGE")
internal class StreakCalendarViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository
) : BaseViewModel(crashlytics, userRepository), StreakCalendarView {

    override val actions: ActionChannel<StreakAction> = createChannel()
    /**
     * Set only while a repository fetch runs; pages served from the cache never touch it.
     */
    private val isDataFetchingInProgress = MutableStateFlow(false)

    /**
     * The index is passed as the gap to fetchStreak, and a higher index is an older page. The
     * retry field only makes the value differ so the same index re-emits.
     */
    private val _currentPage = MutableStateFlow(PageIndex(0, 0))
    private val currentPage = _currentPage.asStateFlow()

    /**
     * Entries stay for the life of the view model. Revisiting a page, such as going 0 to 1 and
     * back to 0, emits at once with no loading flag.
     */
    private val streakCache = LinkedHashMap<Int, EarnedStreak>()

    /**
     * Paging is driven by the whole page, so a retry on the same index still emits here.
     * flatMapLatest cancels an unfinished fetch when the page changes, and onCompletion still
     * clears the loading flag on cancellation.
     */
    private val currentStreak = currentPage
        .flatMapLatest { page ->
            val gap = page.index
            // Pages that were already fetched are served from the cache
            if (streakCache.containsKey(gap)) {
                flowOf(streakCache[gap])
            } else {
                userRepository.fetchStreak(gap = gap)
                    .onStart { isDataFetchingInProgress.value = true }
                    .onEach { streak -> streakCache[gap] = streak }
                    .onCompletion { isDataFetchingInProgress.value = false }
                    .handleErrors {
                        ErrorHandling(
                            onError = {
                                isDataFetchingInProgress.value = false
                                true
                            },
                            // Bumping the retry counter re-emits the page and triggers a new fetch
                            onRetry = { _currentPage.update { page -> page.copy(retry = page.retry + 1) } }
                        )
                    }
            }
        }
        .stateIn(scope = viewModelScope, started = sharingStarted, initialValue = null)

    /**
     * While no page has loaded this is false, so showOlderPage does nothing until the first page
     * arrives.
     */
    private val previousPageAvailable = currentStreak
        .map { streak -> streak?.hasPreviousPage ?: false }
        .stateIn(scope = viewModelScope, started = sharingStarted, initialValue = false)

    private val nextPageAvailable = currentStreak
        .map { streak -> streak?.hasNextPage ?: false }
        .stateIn(scope = viewModelScope, started = sharingStarted, initialValue = false)

    /**
     * Newer maps to the streak's next page and older to its previous page, matching the index
     * moving down and up.
     */
    override val newerPageAvailable: StateFlow<Boolean> get() = nextPageAvailable
    override val olderPageAvailable: StateFlow<Boolean> get() = previousPageAvailable
    override val earnedStreak: StateFlow<EarnedStreak?> get() = currentStreak

    /**
     * Dropping the initial null keeps the list empty until a page loads, after which it changes
     * only when a new page arrives.
     */
    override val streakGroups = currentStreak
        .filterNotNull()
        .map { streak ->
            streak.toStreakDays(StreakDayState.STATIC_FINAL_STATE)
                .toStreakGroups(SnapPosition.SNAP_TO_END, StreakScreenType.STREAK_CALENDAR)
        }
        .stateIn(scope = viewModelScope, started = sharingStarted, initialValue = emptyList())

    /**
     * For example, at index 0 with hasPreviousPage true and no fetch running, the index becomes 1
     * and gap 1 is fetched or read from the cache.
     */
    override fun showOlderPage() {
        val canExecuteAction = !isDataFetchingInProgress.value && previousPageAvailable.value

        if (canExecuteAction) _currentPage.update { page -> page.copy(index = page.index + 1) }
    }

    /**
     * Moves towards index 0; allowed only when the loaded page reports hasNextPage.
     */
    override fun showNewerPage() {
        val canExecuteAction = !isDataFetchingInProgress.value && nextPageAvailable.value

        if (canExecuteAction) _currentPage.update { page -> page.copy(index = page.index - 1) }
    }

    override fun closeCalendar() {
        // The screen receives this action through the channel and handles the close.
        actions.send(StreakAction.Calendar)
    }
}
