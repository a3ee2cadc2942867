package app.lambdas2

import base.BaseView
import com.belriria.student.feature.dashboard.learn.LearnAction
import com.belriria.student.feature.dashboard.learn.LearnEvent
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel
import screen.ScreenHandler
import state.LearnState
import app.stream.StreamSource
import ui.LearnUiState

/**
 * ViewModel interface for the Learn dashboard.
 */
interface LearnViewModel : BaseView, StreamSource, ScreenHandler, MviViewModel<LearnAction> {
    
    // Content and UI Interactions
    fun refreshContent()
    fun trackScreen()
    fun requestRefresh()
    /**
     * Takes only the animating variant of LearnUiState, unlike onItemSelected.
     */
    fun onLearnItemClick(item: LearnUiState.AnimatingLearnState)
    fun onTabSelected(tabId: Int)
    fun onBackPressed()
    fun onItemSelected(item: LearnUiState)
    fun onLinkClick(url: String?)
    fun onRetryClick()
    fun onStreakClick()
    fun onProfileClick()
    fun onChargedAlertDismissed()
    fun onIslandAlertDismissed()
    
    /**
     * This entry point takes only XP values; updateProgress also takes the level.
     */
    fun onProgressChanged(currentXp: Int, maxXp: Int)
    fun updateProgress(currentXp: Int, maxXp: Int, level: Int)
    
    fun checkNotifications()
    fun showTutorial()
    fun startLesson()
    fun onPause()
    fun onResume()
    
    // State Observation
    fun observeUser(): StateFlow<User?>
    fun observeLearnState(): StateFlow<LearnState>
    fun observeLoading(): StateFlow<Boolean>
    fun observeEvents(): StateFlow<LearnEvent?>
    /**
     * Skeleton as a binding list; observeSkeleton exposes the same content as LearnUiState items.
     */
    fun observeSkeletonItems(): StateFlow<List<RenvaRioHudBinding>>
    fun observeSkeleton(): StateFlow<List<LearnUiState>>
    /**
     * Visibility flag for the island alert, cleared through onIslandAlertDismissed.
     */
    fun observeIslandAlert(): StateFlow<Boolean>
}
