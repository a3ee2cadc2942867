package app.lambdas2

import base.BaseView
import com.belriria.student.feature.dashboard.learn.LearnAction
import com.belriria.student.feature.dashboard.learn.LearnEvent
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import screen.ScreenHandler
import app.stream.StreamSource
import learn.LearnUiState
import levelinfo.LevelInfo
import app.stream.TimerVisibility
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import state.LearnState
import com.belriria.student.feature.dashboard.learn.FabState
import com.belriria.student.feature.onboarding.StartupAction

/**
 * ViewModel interface for the Learn dashboard.
 */
interface LearnViewModel : BaseView, StreamSource, ScreenHandler, MviViewModel<LearnAction> {

    // State Observation
    val user: StateFlow<User?>
    val currentLevelInfo: StateFlow<LevelInfo?>
    val fabState: StateFlow<FabState>
    val isLevelLoading: StateFlow<Boolean>
    val isLevelChooserVisible: StateFlow<Boolean>
    val levelContentItems: StateFlow<List<LearnUiState>>
    val sectionIndicators: StateFlow<List<SectionIndicator>>
    val timerVisibility: StateFlow<TimerVisibility>

    fun observeUser(): StateFlow<User?> = user
    fun observeLoading(): StateFlow<Boolean> = isLevelLoading
    fun observeEvents(): StateFlow<LearnEvent?> = fabState
    /**
     * The level's rows, as the list shows them.
     */
    fun observeSkeleton(): StateFlow<List<LearnUiState>> = levelContentItems
    fun observeTimerStatus(): StateFlow<LearningTimerStatus> = watchErrors()
    fun observeTimerState(): StateFlow<LearningTimerState> = watchResults()
    fun observeTime(): StateFlow<LearningTime> = watchUpdates()
    /** The header's level progress; null until the level is known. */
    fun observeLearnState(): StateFlow<LearnState?>
    fun observeIslandAlert(): StateFlow<Boolean>

    // Content and UI Interactions
    fun loadContent()
    fun release()
    fun trackScreen()
    fun requestRefresh()
    fun onTabsLaidOut()
    fun onTabSelected(tabIndex: Int)
    fun onBackPressed()
    /**
     * Takes any row; only lesson rows and the timer row act.
     */
    fun onItemAction(item: LearnUiState)
    fun onLockIconAnimationFinished(lessonItem: LearnUiState.LessonItem)
    fun onLevelContentLaidOut()
    fun onLevelIndicatorClicked()
    fun onLanguageChooserButtonClicked()
    fun onLanguageLevelUpdated()
    fun onTimerClicked()
    fun onFabClicked()
    fun onPromotionCodeRedeemed(promotionCode: String?)
    /** Runs the launcher's startup action (a promotion link's code is redeemed). */
    fun handleStartupAction(action: StartupAction)
    /** Loads the level's content again. */
    fun reload()
    fun hideLoading()
    /** Opens the lesson to continue with, as a tap on its row would. */
    fun startLesson()

    /**
     * The visible rows changed: the progress of the lessons from [indexFromLoadItems] to [indexToLoadItems] loads.
     */
    fun onProgressChanged(indexFromLoadItems: Int, indexToLoadItems: Int)
    fun onScrolled(firstVisible: Int, lastVisible: Int, firstCompletelyVisible: Int)
    fun cancelLessonProgressLoading()
    /**
     * The notification settings may have changed (a merged callback, ViewFactoryLambda kind 0, calls this): the
     * screen shows nothing that depends on them yet.
     */
    fun checkNotifications() {}
}
