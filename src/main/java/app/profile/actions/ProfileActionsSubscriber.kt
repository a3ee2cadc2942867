/*
 * Turns the profile view's ProfileAction stream into effects on the hosting ProfileFragment:
 * navigation through NavigationHelper, dialogs, opening the store, the user-info balloon and the
 * header's level-progress animation. Views, the nav controller and the profile view are read from
 * the fragment each time an action arrives, and fade and completion events are passed back to the
 * profile view.
 */
package app.profile.actions

import app.chatbot.callbacks.ProfileOrChatbotFunction0
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.profile.actions.ProfileAction.*
import com.belriria.student.feature.analytics.leave_review.ReviewType
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserMode
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserMode
import com.belriria.student.feature.dashboard.profile.ProfileFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import navigation.NavigationHelper
import store.StoreOpener
import userinfo.startLevelProgressAnimation

class ProfileActionsSubscriber(private val fragment: ProfileFragment) {

    /**
     * Suspends for as long as the flow is collected; the header animation is launched into this
     * receiver scope, so cancelling that scope ends both.
     */
    suspend fun CoroutineScope.subscribe() {
        // collectLatest cancels a branch that is still suspended when the next action arrives; the
        // balloon and animation branches run in coroutines of other scopes, so a new action does
        // not cancel them.
        fragment.profileView().actions.collectLatest { action ->
            when (action) {
                // Shows the balloon on the first child of the anchor layout, then reports it as shown
                ShowUserInfoBalloon -> fragment.viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    // launchWhenResumed pauses this block while the view lifecycle is below
                    // RESUMED; getChildAt(0) returns null when the anchor layout has no children.
                    fragment.infoBalloon().awaitAlignBottom(fragment.binding().balloonAnchorLayout.getChildAt(0))
                    fragment.profileView().onUserInfoBalloonShown()
                }
                // ActionOnlyNavDirections carries only the action id, with an empty argument
                // bundle.
                NavigateToStart -> NavigationHelper.navigate(fragment.findNavController(), ActionOnlyNavDirections(2131361940))
                NavigateToEnd -> NavigationHelper.navigate(fragment.findNavController(), ActionOnlyNavDirections(2131361939))
                is OpenReview -> NavigationHelper.navigate(fragment.findNavController(), ProfileToLeaveReviewAction(ReviewType.App))
                is OpenInfo -> NavigationHelper.navigate(fragment.findNavController(), ProfileToInfoFragmentAction(action.infoType))
                is OpenLevelChooser -> NavigationHelper.navigate(fragment.findNavController(), ProfileToLevelChooserAction(LevelChooserMode.ChangeLevel(false)))
                is OpenTargetLanguageChooser -> NavigationHelper.navigate(fragment.findNavController(), ProfileToLanguageChooserAction(LanguageChooserMode.TargetLanguageMode))
                is ShowUserInfoHeader -> {
                    // Captured before launching; the completion callback, unlike these, reads the
                    // fragment's profile view again when it fires.
                    val headerView = fragment.binding().userInfoHeaderView
                    val runner = fragment.suspendedAnimationRunner
                    val onFadeIn = fragment.profileView()::onLevelTextViewFadeIn
                    val onFadeOut = fragment.profileView()::onLevelTextViewFadeOut
                    // Runs on the outer scope so the action collector is not held up by the animation
                    launch { headerView.startLevelProgressAnimation(action.startProgress, action.fadeLevel, runner, onFadeOut, onFadeIn, action.endProgress) { fragment.profileView().showCompletionMessage() } }
                }
                is OpenStore -> StoreOpener.openStore(fragment.requireActivity())
                is ShowRetryDialog -> fragment.showDialog(2132017901, ProfileOrChatbotFunction0(fragment, 1))
                is ShowSettings -> fragment.showDialog(2132017902) { fragment.profileView().showSettings() }
            }
        }
    }

}
