/*
 * Declares what the profile screen drives and observes: commands such as retry, showSettings and
 * the lifecycle hooks, plus StateFlow properties for the user, level, language, loading and
 * visibility state, with ProfileAction as its MVI action type. Its onUserInfoBalloonShown,
 * level-text fade and showCompletionMessage methods match the callbacks ProfileActionsSubscriber
 * invokes on the fragment's profile view.
 */
package app.profile.actions

import mvi.MviViewModel
import app.stream.TimerVisibility
import base.BaseView
import learning.LearningResults
import com.belriria.student.model.user.User
import renvario.RenvaRioViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import items.ProfileItem

interface ProfileView : BaseView, RenvaRioViewModel, MviViewModel<ProfileAction> {

    fun hideKeyboard()
    fun showCompletionMessage()
    fun showEmptyState()
    fun hideProgress()
    fun showLanguageSelection()
    fun setLoading(isLoading: Boolean)

    val leaveReviewButtonVisibility: StateFlow<TimerVisibility>
    val showOldLevel: StateFlow<Boolean>
    val isFirstLoading: StateFlow<Boolean>
    val currentLevel: StateFlow<ProfileItem<String>>
    val showMissingFeatures: StateFlow<Boolean>
    val user: StateFlow<User?>
    /**
     * oldUser is the only mutable flow here, so any holder of a ProfileView can write to it
     * directly.
     */
    val oldUser: MutableStateFlow<User?>
    val isLevelChooserVisible: StateFlow<Boolean>
    val currentLanguage: StateFlow<ProfileItem<Int>>
    fun onBackClicked()
    fun showSettings()
    fun showRetryDialog()
    fun retry()
    fun onStart()
    fun onStop()
    /** The leaderboard item's tap (it is not there yet: its info opens). */
    fun onResume()
    fun onLevelTextViewFadeOut()
    fun onLevelTextViewFadeIn()
    val learningResults: StateFlow<LearningResults?>
    fun onUserInfoBalloonShown()
}
