package app.profile.actions

import com.belriria.student.feature.billing.info.InfoType

/**
 * What the profile screen is told to do; ProfileActionsSubscriber handles each. ProfileViewModelImpl sends
 * them from: the startup tooltip check (ShowUserInfoBalloon), the language and level items (hideKeyboard,
 * onBackClicked), the missing features (OpenInfo), the level-up animation (ShowUserInfoHeader), the review
 * button and the end of the animation (showCompletionMessage), settings (NavigateToEnd, for kids
 * NavigateToStart), the store (OpenStore, for kids the parental ShowRetryDialog first) and showEmptyState.
 */
sealed class ProfileAction {
    data object ShowUserInfoBalloon : ProfileAction()
    data object NavigateToStart : ProfileAction()
    data object NavigateToEnd : ProfileAction()
    data object OpenReview : ProfileAction()
    data class OpenInfo(val infoType: InfoType) : ProfileAction()
    data object OpenLevelChooser : ProfileAction()
    data object OpenTargetLanguageChooser : ProfileAction()
    data class ShowUserInfoHeader(val startProgress: Float, val endProgress: Float, val fadeLevel: Boolean) : ProfileAction()
    data object OpenStore : ProfileAction()
    data object ShowRetryDialog : ProfileAction()
    data object ShowSettings : ProfileAction()
}
