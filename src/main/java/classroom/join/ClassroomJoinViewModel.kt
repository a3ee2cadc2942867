package classroom.join

import action.ActionChannel
import base.BaseView
import classroom.ClassroomClassResult
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

/**
 * Joining a class by its code (typed or from a deeplink), with the name and the terms a user may still
 * have to give. The members below the first group are the names the join form's binding reads.
 */
interface ClassroomJoinViewModel : BaseView, MviViewModel<ClassroomJoinAction> {
    val screenSetupMode: StateFlow<ScreenSetupMode>
    val classroomClassResult: StateFlow<ClassroomClassResult?>
    val isJoinInProgress: StateFlow<Boolean>
    val showNameInput: StateFlow<Boolean>
    val showTaCAndPp: StateFlow<Boolean>
    val termsAndConditionState: StateFlow<Boolean>
    val privacyPolicyState: StateFlow<Boolean>
    val isJoinButtonEnabled: StateFlow<Boolean>
    val classroomClassDescription: StateFlow<ClassroomClassDescription?>
    override val actions: ActionChannel<ClassroomJoinAction>

    fun setDeeplinkClassCode(classroomCode: String, invitationToken: String?)
    fun onClassCodeChanged(code: String)
    fun onNameChanged(userName: String)
    fun onJoinButtonClicked()
    fun onCloseClicked()
    fun toggleTermsAndConditions()
    fun togglePrivacyPolicy()
    fun onTaCClicked()
    fun onPrivacyPolicyClicked()

    val primaryButtonLoading: StateFlow<Boolean> get() = isJoinInProgress
    val primaryButtonEnabled: StateFlow<Boolean> get() = isJoinButtonEnabled
    val checkboxesVisible: StateFlow<Boolean> get() = showTaCAndPp
    val firstCheckboxChecked: StateFlow<Boolean> get() = termsAndConditionState
    val secondCheckboxChecked: StateFlow<Boolean> get() = privacyPolicyState
    val secondInputVisible: StateFlow<Boolean> get() = showNameInput
    fun onPrimaryButtonClicked() = onJoinButtonClicked()
    fun onSkipButtonClicked() = onCloseClicked()
}

sealed class ClassroomJoinAction {
    data class OpenLinkAction(val url: String) : ClassroomJoinAction()
    data object CloseAction : ClassroomJoinAction()
}

/** A deeplink fills the code in and shows the class's description. */
enum class ScreenSetupMode {
    DEFAULT,
    PREFILLED_WITH_DEEPLINK,
}

data class ClassroomJoinParams(val classCode: String?, val invitationToken: String?)

data class ClassroomClassDescription(val className: String, val teacherName: String)
