/*
 * Turns the lesson view model's action stream into effects on LessonActivity. invoke passes the
 * actions through throttleFirst with a 500 ms window, timed by the activity's dateTimeProvider,
 * and collects them with ActionCollector. ActionCollector maps each StreakAction to one effect:
 * navigation, a dialog, the notification HUD, the shop, closing the activity or hiding the
 * keyboard. invoke suspends for as long as collection runs, so the caller's coroutine keeps the
 * subscription alive.
 */
package app.lesson.coroutines

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.findNavController
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import dialogs.LessonExerciseExpressionMeaningDialogArgs
import dialogs.LessonIntroDialogArgs
import dialogs.LessonResultSummaryDialogArgs
import flows.throttleFirst
import kotlinx.coroutines.flow.FlowCollector
import lessondata.toLessonIntroArgs
import lessonflow.LessonExitChoiceDialogArgs
import lessonflow.LessonIntroFragmentArgs
import nav.dialogNavigate
import nav.modalNavigate
import notification.LessonProgress
import shop.openShop
import ui.FinalReviewExitChoiceDialogArgs
import ui.slideDown
import ui.slideUp

class SubscribeToActionsCoroutine(val activity: LessonActivity) {

    suspend operator fun invoke() {
        // The lambda returns true for every action, so no kind of action is set apart from the 500
        // ms window.
        activity.viewModel.actions.throttleFirst(500L, activity.dateTimeProvider) { true }.collect(ActionCollector(activity))
    }

    /**
     * emit runs once per action that passes the throttle, on the collecting coroutine.
     */
    private class ActionCollector(private val activity: LessonActivity): FlowCollector<StreakAction> {
        override suspend fun emit(value: StreakAction) {
            when (value) {
                is StreakAction.ShowExercise -> {
                    // The nav controller is looked up again on each action rather than kept in a
                    // field.
                    activity.findNavController(2131362376).navigate(
                        resId = 2131361881,
                        args = LessonIntroFragmentArgs(value.lesson).toBundle(),
                        navOptions = null
                    )
                }
                StreakAction.Finish -> {
                    activity.finish()
                }
                is StreakAction.NavigateToDirections -> {
                    activity.findNavController(2131362376).navigate(ActionOnlyNavDirections(2131361884))
                }
                is StreakAction.NavigateWithOptions -> {
                    // No arguments are passed; only the activity's firstNavOptions shape this
                    // navigation.
                    activity.findNavController(2131362376).navigate(2131361871, null, activity.firstNavOptions)
                }
                is StreakAction.OpenDrariRia -> {
                    activity.findNavController(2131362376).modalNavigate(
                        ActionOnlyNavDirections(2131361882),
                        DrariRiaFragment::class
                    )
                }
                is StreakAction.ShowChoiceDialog -> {
                    // currentDestination can be null; then the when below matches no branch.
                    val navController = activity.findNavController(2131362376)
                    // The dialog directions depend on the destination currently shown
                    when (navController.currentDestination?.id) {
                        // Any other destination, or none, drops the action, so the choice dialog
                        // opens only from these two destinations.
                        2131362532 -> {
                            navController.dialogNavigate(LessonExitChoiceDialogArgs(value.type))
                        }
                        2131362114 -> {
                            navController.dialogNavigate(FinalReviewExitChoiceDialogArgs(value.type))
                        }
                        else -> { }
                    }
                }
                is StreakAction.Navigate -> {
                    activity.findNavController(2131362376).dialogNavigate(
                        LessonResultSummaryDialogArgs(value.id, value.args, value.streak)
                    )
                }
                is StreakAction.ShowRenvaRio -> {
                    // takeIf gives null for the first text unless flag is true. The flag comes
                    // from CheckAudioVolumeJob's exact-zero check, so 0f shows both texts and 0.2f
                    // shows only the second.
                    activity.binding.renvaRioHud.hud = LessonProgress(
                        activity.getString(2132017872).takeIf { value.flag },
                        activity.getString(2132017749)
                    )
                    // The HUD content is set before the container slides down, so it appears
                    // already filled.
                    activity.binding.notificationContainer.slideDown(activity.animationRunner)
                }
                is StreakAction.HideRenvaRio -> {
                    // Only the container slides up; the HUD keeps its content until the next
                    // ShowRenvaRio replaces it.
                    activity.binding.notificationContainer.slideUp(activity.animationRunner)
                }
                is StreakAction.ShowExpression -> {
                    activity.findNavController(2131362376).dialogNavigate(
                        LessonExerciseExpressionMeaningDialogArgs(value.expression)
                    )
                }
                is StreakAction.ShowLessonIntro -> {
                    activity.findNavController(2131362376).dialogNavigate(LessonIntroDialogArgs(value.lessonIntro.toLessonIntroArgs()))
                }
                // Finish and ShowShop are matched by value, not with is, so they carry no data.
                StreakAction.ShowShop -> {
                    activity.openShop(ShopActivityStartDestination.Shop)
                }
                is StreakAction.HideKeyboard -> {
                    // With no focused view there is nothing to hide, and the action does nothing.
                    activity.currentFocus?.let { activity.keyboardManager.hideKeyboard(it) }
                }
            }
        }
    }
}
