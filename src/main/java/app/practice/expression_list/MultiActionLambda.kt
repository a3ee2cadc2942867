package app.practice.expression_list

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.viewModelScope
import auth.TrialLoginFailedAction
import auth.TrialLoginStartedAction
import base.BaseViewModel
import app.chatbot.callbacks.ChatbotEvent
import com.belriria.student.feature.billing.pro_welcome.ProWelcomeFragment
import com.belriria.student.feature.billing.shop.ShopFragment
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.classroom.class_list.ClassListViewModel
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.model.billing.Product
import events.EventBusEvent
import home.HomeViewModel
import home.ProgressTooltipAction
import kotlinx.coroutines.launch
import onboarding.studyplan.StudyPlanEvent
import onboarding.studyplan.StudyPlanViewModelImpl
import java.util.ArrayList

// Callback shared by several screens; kind selects which one runs on payload.
class MultiActionLambda(
    val payload: Any?,
    val kind: Int
) : Function1<Any?, Any?> {
    /**
     * Each branch casts p1 and payload to the types its kind expects, and a mismatched pair throws
     * ClassCastException. Branches that return early give a value; all others give Unit.
     */
    override fun invoke(p1: Any?): Any? {
        // Kinds 0 to 10 are handled explicitly. Any other value, including a negative one, takes
        // the class list reload branch.
        when (kind) {
            // The retry starts a fresh ExpressionsLoader in viewModelScope, so it rereads screen
            // type, page and list at that moment.
            0 -> { p1 as BaseViewModel.ViewModelScope; (payload as ExpressionListViewModel2).let { viewModel -> p1.retry("getExpressions") {
                viewModel.viewModelScope.launch { ExpressionsLoader(viewModel).load() }
            } } }
            1 -> { p1 as ChatbotEvent; (payload as ChatbotFragment).viewModel.handleEvent(p1.data) }
            2 -> { p1 as String; return !f2.b_2.a(payload as Bundle, p1) }
            3 -> { p1 as BaseViewModel.ViewModelScope; (payload as HomeViewModel).let { userSetting -> p1.retry("updateHomeProgressTooltipFlowShownUserSetting", ProgressTooltipAction(userSetting)) } }
            4 -> { p1 as String; (payload as ArrayList<String>).add(p1) }
            // A collection containing itself prints a fixed label for that element instead of
            // recursing into its own toString.
            5 -> return if (p1 === payload as AbstractCollection<*>) "(this Collection)" else p1.toString()
            // The error action is registered first, then the retry action under its key.
            6 -> { p1 as BaseViewModel.ViewModelScope; (payload as auth.BaseViewModel).let { viewModel ->
                p1.onError(TrialLoginStartedAction(viewModel))
                p1.retry("onTrialLoginStarted", TrialLoginFailedAction(viewModel))
            } }
            7 -> { p1 as OnBackPressedCallback; (payload as LessonActivity).viewModel.onBackPressed() }
            // Choices other than the three listed are ignored.
            8 -> { p1 as Choice; (payload as ProWelcomeFragment).let { fragment ->
                when (p1) {
                    Choice.CHANGE_B2C_PROFILE -> fragment.sharedViewModel.signInWithGoogle(fragment.requireActivity())
                    Choice.CANCEL_B2C_PROFILE_CHANGE -> fragment.viewModel.cancelProfileChange()
                    Choice.DISMISS_PUSH_NOTIFICATIONS -> fragment.viewModel.dismissPushNotifications()
                    else -> {}
                }
            } }
            9 -> { p1 as Product; (payload as ShopFragment).viewModel.purchase(p1) }
            10 -> { p1 as EventBusEvent.ActionResult; (payload as StudyPlanViewModelImpl).actionChannel.send(StudyPlanEvent.NavigationEvent) }
            else -> { p1 as EventBusEvent.ClassListResult; (payload as ClassListViewModel).reload() }
        }
        return Unit
    }
}
