/*
 * A single Function1 whose work is chosen by kind. payload is the object the callback belongs to,
 * and p1 is the argument it is invoked with. Each branch casts both, so a payload or argument of
 * the wrong type for a kind throws ClassCastException. Kinds 2 and 5 return a Boolean and a
 * String; all other kinds fall through to return Unit. ExpressionsLoader builds kind 0 to register
 * its retry.
 */
package app.practice.expression_list

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import app.chatbot.callbacks.ChatbotListItem
import com.belriria.student.feature.billing.pro_welcome.ProWelcomeFragment
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.classroom.class_list.ClassListViewModel
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.model.billing.Product
import eventbus.EventBusEvent
import home.HomeViewModel
import kotlinx.coroutines.launch
import onboarding.studyplan.StudyPlanAction
import onboarding.studyplan.StudyPlanViewModelImpl
import java.util.ArrayList

// Callback shared by several screens; kind selects which one runs on payload.
class MultiActionLambda(
    val payload: Any?,
    val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Registers a retry under "getExpressions"; running it launches a fresh
            // ExpressionsLoader in the view model's scope, so a retry always loads with current
            // state.
            0 -> { p1 as BaseViewModel.ViewModelScope; (payload as ExpressionListViewModelImpl).let { viewModel -> p1.retry("getExpressions") {
                viewModel.viewModelScope.launch { ExpressionsLoader(viewModel).load() }
            } } }
            // An interaction with a spoken line of the chat plays it.
            1 -> { p1 as ChatbotListItem; (payload as ChatbotFragment).viewModel.onAudioIconClickedForMessage(p1) }
            // Returns true when the bundle lacks the key named by p1.
            2 -> { p1 as String; return !(payload as Bundle).containsKey(p1) }
            // Registers a retry that updates the home progress tooltip setting again.
            3 -> { p1 as BaseViewModel.ViewModelScope; (payload as HomeViewModel).let { userSetting -> p1.retry("updateHomeProgressTooltipFlowShownUserSetting") { userSetting.updateHomeProgressTooltipFlowShownUserSetting() } } }
            // Adds the string to the payload list.
            4 -> { p1 as String; (payload as ArrayList<String>).add(p1) }
            // An element that is the collection itself prints as "(this Collection)", which
            // prevents endless recursion when a collection contains itself.
            5 -> return if (p1 === payload as AbstractCollection<*>) "(this Collection)" else p1.toString()
            // The error action is registered first, then the retry action under its key: a failed
            // trial login ends the login and is started again on retry.
            6 -> { p1 as BaseViewModel.ViewModelScope; (payload as auth.BaseViewModel).let { viewModel ->
                p1.onError { viewModel.onLoginEnded(it) }
                p1.retry("onTrialLoginStarted") { viewModel.startLogin() }
            } }
            // p1 is only cast; the back press is handed to the lesson view model.
            7 -> { p1 as OnBackPressedCallback; (payload as LessonActivity).viewModel.onBackClicked() }
            // Only three choices have actions; every other choice is ignored.
            8 -> { p1 as Choice; (payload as ProWelcomeFragment).let { fragment ->
                when (p1) {
                    Choice.CHANGE_B2C_PROFILE -> fragment.sharedViewModel.signInWithGoogle(fragment.requireActivity())
                    Choice.CANCEL_B2C_PROFILE_CHANGE -> fragment.viewModel.cancelProfileChange()
                    Choice.DISMISS_PUSH_NOTIFICATIONS -> fragment.viewModel.dismissPushNotifications()
                    else -> {}
                }
            } }
            // The product is selected before the buy call, and the fragment's activity is passed
            // for the purchase.
            9 -> { p1 as Product; (payload as ShopFragment).let { fragment ->
                fragment.viewModel.selectProduct(p1)
                fragment.viewModel.onBuyProductClicked(fragment.requireActivity())
            } }
            // The study plan goes back to its first page.
            10 -> { p1 as EventBusEvent.ActionResult; (payload as StudyPlanViewModelImpl).actions.send(StudyPlanAction.Reset) }
            else -> { p1 as EventBusEvent.ClassListResult; (payload as ClassListViewModel).reload() }
        }
        return Unit
    }
}
