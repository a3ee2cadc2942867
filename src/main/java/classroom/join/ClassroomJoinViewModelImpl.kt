/*
 * Drives the screen for joining a classroom by code. A class code comes either from typing or from
 * a deep link, and a six-character code is looked up through the classroom repository. The join
 * button is enabled from three combined flows: the looked-up class, whether a needed name is
 * filled in, and whether shown terms and privacy boxes are ticked. A join click optionally saves
 * the trimmed name, joins with the stored code and token, then publishes a class-list event and
 * sends a close action.
 */
package classroom.join

import action.ActionChannels
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import classroom.ClassroomClassResult
import classroom.ClassroomRepository
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import user.repository.UserRepository

class ClassroomJoinViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val classroomRepository: ClassroomRepository,
    private val classroomPPUrl: String,
    private val classroomTaCUrl: String,
    val eventBus: EventBus
) : BaseViewModel(
    crashlytics,
    userRepository
), ClassroomJoinViewModel {

    private val _screenSetupMode = MutableStateFlow(ScreenSetupMode.DEFAULT)
    override val screenSetupMode = _screenSetupMode.asStateFlow()

    /**
     * The class code starts empty, and the token is null until a deep link sets it; the join path
     * asserts the code is non-null.
     */
    private val joinParams = MutableStateFlow(
        ClassroomJoinParams(
            classCode = "",
            invitationToken = null
        )
    )

    private val _classroomClassResult = MutableStateFlow<ClassroomClassResult?>(null)
    override val classroomClassResult = _classroomClassResult.asStateFlow()

    private val _isJoinInProgress = MutableStateFlow(false)
    override val isJoinInProgress = _isJoinInProgress.asStateFlow()

    /**
     * A null user is filtered out, so this stays false until a user is emitted.
     */
    override val showNameInput = userRepository
        .observeUser(100)
        .filterNotNull()
        .mapLatest {
            it.isNeedToShowChangeNameScreen()
        }.stateIn(viewModelScope, sharingStarted, false)

    private val name = MutableStateFlow("")
    /**
     * Passes when the name field is hidden or holds non-blank text; with the field shown and a
     * name of "  ", it yields false.
     */
    private val isNameProvided =
        showNameInput.combine(name) { showNameInput, name ->
            return@combine !showNameInput || name.isNotBlank()
        }.stateIn(viewModelScope, sharingStarted, false)

    override val showTaCAndPp = userRepository
        .observeUser(100)
        .mapNotNull {
            // A null user maps to null, which mapNotNull drops, so the last value is kept;
            // otherwise it is true for users who are not DKT members.
            return@mapNotNull !(it?.isDktMember ?: return@mapNotNull null)
        }
        .stateIn(viewModelScope, sharingStarted, false)

    private val _termsAndConditionState = MutableStateFlow(false)
    override val termsAndConditionState = _termsAndConditionState.asStateFlow()

    private val _privacyPolicyState = MutableStateFlow(false)
    override val privacyPolicyState = _privacyPolicyState.asStateFlow()

    /**
     * && binds tighter than ||, so this passes when the boxes are hidden, or when both are ticked.
     */
    private val isTocAndPpAccepted =
        combine(showTaCAndPp, termsAndConditionState, privacyPolicyState) { show, tac, pp ->
            return@combine !show || pp && tac
        }
            .stateIn(viewModelScope, sharingStarted, false)

    override val isJoinButtonEnabled = combine(
        classroomClassResult,
        isNameProvided,
        isTocAndPpAccepted
    ) { classResult, isNameProvided, isTocAndPpAccepted ->
        return@combine classResult is ClassroomClassResult.FoundClassroomClass && isNameProvided && isTocAndPpAccepted
    }.stateIn(viewModelScope, sharingStarted, false)

    /**
     * Emits only in deep-link mode and only once a found class exists; combine waits for both
     * flows, so it stays null in default mode.
     */
    override val classroomClassDescription =
        screenSetupMode
            .filter { it == ScreenSetupMode.PREFILLED_WITH_DEEPLINK }
            .combine(classroomClassResult.filterIsInstance<ClassroomClassResult.FoundClassroomClass>()) { _, classResult ->
                return@combine ClassroomClassDescription(classResult.classroom.name, classResult.classroom.teacher.name)
            }.stateIn(viewModelScope, sharingStarted, null)

    override fun setDeeplinkClassCode(classroomCode: String, invitationToken: String?) {
        joinParams.value = joinParams.value.copy(classCode = classroomCode, invitationToken = invitationToken)

        // Only a six-character code is looked up; the mode switches to deep link whatever the
        // code's length.
        if (classroomCode.length == 6) {
            viewModelScope.launch {
                _classroomClassResult.value = classroomRepository.getClassroomClass(classroomCode)
            }
        }
        _screenSetupMode.value = ScreenSetupMode.PREFILLED_WITH_DEEPLINK
    }

    override val actions = ActionChannels.create<ClassroomJoinAction>(this)

    override fun onPrivacyPolicyClicked() {
        actions.send(ClassroomJoinAction.OpenLinkAction((classroomPPUrl)))
    }

    override fun onJoinButtonClicked() {
        // Returns while a join is running, so repeated clicks do not start parallel joins.
        if (_isJoinInProgress.value) {
            return
        }
        viewModelScope.launch {
            _isJoinInProgress.value = true
            // Picks the user source: saving the trimmed name when the name field is shown,
            // otherwise the current user wrapped in a one-value flow.
            if (showNameInput.first()) {
                userRepository.updateFullName(name.first().trim())
            } else {
                flowOf(userRepository.getCurrentUser())
            }
                .flatMapLatest { user ->
                    val params = joinParams.first()
                    // The join name is taken from the user emitted upstream, and the code comes
                    // from the latest stored params.
                    classroomRepository.join(
                        user = user,
                        classCode = params.classCode!!,
                        name = user.fullName,
                        invitationToken = params.invitationToken
                    )
                }
                .handleErrors {
                    // On retry the join is started again
                    onRetry {
                        onJoinButtonClicked()
                    }
                }
                .onCompletion {
                    // onCompletion runs on success, failure or cancellation, so the in-progress
                    // flag is always cleared here.
                    _isJoinInProgress.value = false
                }
                .collect {
                    // Each emitted join result publishes the class-list event and then closes the
                    // screen.
                    viewModelScope.launch {
                        eventBus.publish(EventBusEvent.ClassListResult)
                        actions.send(ClassroomJoinAction.CloseAction)
                    }
                }
        }
    }

    override fun onCloseClicked() {
        actions.send(ClassroomJoinAction.CloseAction)
    }

    override fun onClassCodeChanged(code: String) {
        // Typed codes are uppercased before they are stored and looked up.
        val upperCode = code.uppercase()
        joinParams.value = joinParams.value.copy(classCode = upperCode)
        if (upperCode.length == 6) {
            viewModelScope.launch {
                val result = classroomRepository.getClassroomClass(upperCode)
                // Drops stale lookups. For example, if "ABCDEF" is typed and then trimmed to
                // "ABCDE" before the lookup returns, the stored code no longer matches and the
                // result is discarded.
                if (joinParams.value.classCode == upperCode) {
                    _classroomClassResult.value = result
                }
            }
        } else {
            // Any length other than six clears the result, which disables the join button.
            _classroomClassResult.value = null
        }
    }

    override fun onNameChanged(userName: String) {
        name.value = userName
    }

    override fun toggleTermsAndConditions() {
        // Each call flips the box, so two calls bring it back to its earlier state.
        _termsAndConditionState.update { !it }
    }

    override fun togglePrivacyPolicy() {
        _privacyPolicyState.update { !it }
    }

    override fun onTaCClicked() {
        actions.send(ClassroomJoinAction.OpenLinkAction(classroomTaCUrl))
    }
}
