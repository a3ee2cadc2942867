package app.profile.actions

import mvi.MviViewModel
import app.stream.TimerVisibility
import base.BaseView
import answer.UserAnswer
import com.belriria.student.model.user.User
import renvario.RenvaRioViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import event.Event

/**
 * Contract the profile fragment talks to; its ProfileAction stream is what
 * ProfileActionsSubscriber handles.
 */
interface ProfileView : BaseView, RenvaRioViewModel, MviViewModel<ProfileAction> {

    fun hideKeyboard()
    fun showCompletionMessage()
    fun showEmptyState()
    fun hideProgress()
    fun showLanguageSelection()
    fun setLoading(isLoading: Boolean)

    fun observeTheme(): StateFlow<TimerVisibility>
    fun observeEnabled(): StateFlow<Boolean>
    fun observeRefreshing(): StateFlow<Boolean>
    fun observeMessages(): StateFlow<Event<String>>
    fun observeVisibility(): StateFlow<Boolean>
    fun observeUser(): StateFlow<User>
    /**
     * The only observer returning a mutable flow, so holders can push user updates into it.
     */
    fun observeUserUpdates(): MutableStateFlow<User>
    fun observeLoading(): StateFlow<Boolean>
    fun observeLevel(): StateFlow<Event<Int>?>
    fun onBackClicked()
    fun showSettings()
    fun showRetryDialog()
    fun retry()
    fun onStart()
    fun onStop()
    /**
     * Passed as the fade-out callback of the level progress animation.
     */
    fun onLevelTextViewFadeOut()
    fun onLevelTextViewFadeIn()
    fun observeUserAnswer(): StateFlow<UserAnswer?>
    /**
     * Called only after the info balloon has finished aligning on screen.
     */
    fun onUserInfoBalloonShown()
}
