/*
 * Shows one lesson progress notification at a time. showNotification publishes it in renvaRio,
 * sends Show, waits three seconds, sends Hide, then clears the state after a short pause. A new
 * call cancels the pending job, so the newest notification replaces the old one.
 */
package renvario

import action.ActionChannel
import action.ActionChannels
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crash.CrashReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import notification.LessonProgress
import user.repository.UserRepository

class RenvaRioViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
) : BaseViewModel(crashlytics, userRepository), RenvaRioViewModel {
    private val _renvaRio = MutableStateFlow<LessonProgress?>(null)
    override val renvaRio: StateFlow<LessonProgress?> = _renvaRio.asStateFlow()

    override val renvaRioActions: ActionChannel<StreakAction> = ActionChannels.create<StreakAction>(this)

    private var notificationJob: Job? = null

    override fun showNotification(notification: LessonProgress) {
        // Cancelling the previous job stops its pending Hide and null reset from clearing the new
        // notification early.
        notificationJob?.cancel()
        notificationJob = viewModelScope.launch {
            _renvaRio.value = notification
            renvaRioActions.send(StreakAction.Show)
            delay(3000L)
            renvaRioActions.send(StreakAction.Hide)
            delay(300)
            _renvaRio.value = null
        }
    }
}
