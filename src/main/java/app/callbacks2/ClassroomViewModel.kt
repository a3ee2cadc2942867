/*
 * Backs the classroom screen. It holds the current class and menu flag, turns user actions into
 * NavigationEvents on the actions channel, and passes timer streams through from the injected
 * StreamSource. Timer visibility is the only stream it computes itself, from the overlay flag and
 * the observed user. The menu flag and timer visibility stay at their defaults until
 * setClassroomClass and setCanShowOverlay are called.
 */
package app.callbacks2

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crash.CrashReporter
import action.ActionChannel
import action.createChannel
import app.stream.LearningTime
import app.stream.LearningTimerState
import app.stream.LearningTimerStatus
import app.stream.StreamSource
import app.stream.TimerVisibility
import com.belriria.student.model.classroom.ClassroomClass
import com.belriria.student.model.user.isKidsUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import user.repository.UserRepository

class ClassroomViewModel(
    crashReporter: CrashReporter,
    userRepository: UserRepository,
    private val learningTimer: StreamSource,
) : BaseViewModel(crashReporter, userRepository), ClassroomView {

    override val actions: ActionChannel<NavigationEvent> = createChannel()

    private val _classroomClass = MutableStateFlow<ClassroomClass?>(null)

    override val classroomClass: StateFlow<ClassroomClass?> = _classroomClass
        .asStateFlow()

    private val canCurrentChildShowOverlayView = MutableStateFlow<Boolean?>(null)

    /**
     * Stays UNINITIALIZED until setCanShowOverlay has given a value and the user flow has given a
     * non-null user. Eagerly starts collecting as soon as the view model is built. For example, a
     * pro user gets HIDE even when the overlay is allowed, and a non-pro user with false also gets
     * HIDE.
     */
    private val timerVisibility =
        canCurrentChildShowOverlayView.filterNotNull()
            .combine(userRepository.observeUser(100L).filterNotNull()) { userCanShowTimer, user ->
                when {
                    user.isPro -> TimerVisibility.HIDE
                    userCanShowTimer -> TimerVisibility.SHOW
                    else -> TimerVisibility.HIDE
                }
            }.stateIn(viewModelScope, SharingStarted.Eagerly, TimerVisibility.UNINITIALIZED)

    private val _showMenu = MutableStateFlow(false)

    override val showMenu: StateFlow<Boolean> = _showMenu
        .asStateFlow()

    /**
     * Sends ShowMenu without checking showMenu. The activity's handler only prevents a second menu
     * from being stacked on top of the first.
     */
    override fun openMenu() {
        actions.send(NavigationEvent.ShowMenu)
    }

    override fun setClassroomClass(classroomClass: ClassroomClass) {
        _classroomClass.value = classroomClass

        // The flag is set after a suspend call, so showMenu keeps its previous value until the
        // user is loaded. Organization members never get the menu; other users get it only when
        // getDktInfo returns null for the class.
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()

            _showMenu.value =
                if (user.isOrganizationMember) {
                    false
                } else {
                    classroomClass.getDktInfo() == null
                }
        }
    }

    override fun setCanShowOverlay(canShowOverlayView: Boolean) {
        canCurrentChildShowOverlayView.value = canShowOverlayView
    }

    override fun onTimerClicked() {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()

            if (user.isKidsUser()) {
                // If the user is a kids user, show parent gate first
                actions.send(NavigationEvent.ShowBravoFenForShop)
            } else {
                // Non-kids users can navigate directly
                actions.send(NavigationEvent.NavigateToShop)
            }
        }
    }

    override fun close() {
        actions.send(NavigationEvent.NavigateBack)
    }

    override fun watchProgress(): Flow<LearningTime> =
        learningTimer.watchProgress()

    /**
     * Only this stream is produced here. Every other watch method forwards to learningTimer
     * unchanged.
     */
    override fun watchStates(): StateFlow<TimerVisibility> =
        timerVisibility

    override fun watchResults(): StateFlow<LearningTimerState> =
        learningTimer.watchResults()

    override fun watchErrors(): StateFlow<LearningTimerStatus> =
        learningTimer.watchErrors()

    override fun watchUpdates(): StateFlow<LearningTime> =
        learningTimer.watchUpdates()

    override fun events(): Flow<LearningTime> =
        learningTimer.events()

    override fun watchCompletion(): Flow<LearningTime> =
        learningTimer.watchCompletion()

    override fun start(): Flow<LearningTime> =
        learningTimer.start()
}
