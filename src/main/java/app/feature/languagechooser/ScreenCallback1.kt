/*
 * Packs one-argument callbacks of several screens into a single Function1, dispatched on caseIndex
 * like ScreenActionCallback1. Owner and argument are cast per case, and any index above 10 goes to
 * the speech adapter. Case 0 is the error handler that GetLanguageProgressCoroutine's run
 * installs. Its handling launches run again, so a failed progress collection restarts through this
 * class. Case 2 is a predicate with a String owner, and cases 6 and 9 never read p1.
 */
package app.feature.languagechooser

import androidx.lifecycle.viewModelScope
import app.actions.ActionsEvent
import app.lambdas2.UpdateVisibleLessonsCoroutine
import base.BaseViewModel
import onboarding.studyplan.CurrentLevelRetryHandler
import com.belriria.student.feature.billing.info.InfoType
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/** One-argument callbacks of several screens; [caseIndex] selects which one runs for [owner]. */
class ScreenCallback1(
    val owner: Any,
    val caseIndex: Int
) : Function1<Any?, Any?> {
    /**
     * Cases 1, 6 and 9 ignore p1. Case 2 returns a Boolean and case 11 returns handleAttemptInfo's
     * result; the rest return Unit.
     */
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        0 -> invoke(owner as com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        1 -> invoke(owner as com.belriria.student.feature.dashboard.learn.LearnViewModelImpl)
        2 -> invoke(owner as String, p1 as kotlin.Pair<*, *>)
        3 -> invoke(owner as app.home.HomeUpdateViewModel, p1 as BaseViewModel.ViewModelScope)
        4 -> invoke(owner as feature.dktoffboarding.DktOffboardingViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        5 -> invoke(owner as auth.DeviceRegistrar, p1 as BaseViewModel.ViewModelScope)
        6 -> invoke(owner as app.actions.ActionsViewModel)
        7 -> invoke(owner as com.belriria.student.feature.billing.shop.ShopFragment, p1 as com.belriria.student.feature.billing.info.InfoType)
        8 -> invoke(owner as onboarding.studyplan.StudyPlanViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        9 -> invoke(owner as com.belriria.student.feature.classroom.assignments.AssignmentsFragment)
        10 -> invoke(owner as com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        else -> invoke(owner as app.speech.SpeechRecognizerAdapterImpl, p1 as app.speech.SpeechRecognizerAdapterImpl.AttemptInfo)
    }

    /**
     * run(d) installs this same case as its error handler, so every failure in the collection
     * starts a fresh one through here.
     */
    private fun invoke(d: com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        scope.launch(name = "getLanguageProgress") {
            // Restarts the progress collection in the view model's scope.
            d.viewModelScope.launch { run(d) }
        }
    }

    private fun invoke(
        d: com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
    ) {
        d.cancelLessonProgressScope()
        // cancelLessonProgressScope runs first, so whatever it stops is stopped before
        // UpdateVisibleLessonsCoroutine starts on viewModelScope.
        d.viewModelScope.launch { UpdateVisibleLessonsCoroutine(d).run() }
    }

    /**
     * Matches a pair by its first element against owner, using equals. For example, owner "a"
     * matches ("a", 1) but not ("b", 1).
     */
    private fun invoke(d: String, it: kotlin.Pair<*, *>): Boolean {
        return it.first == d
    }

    private fun invoke(d: app.home.HomeUpdateViewModel, scope: BaseViewModel.ViewModelScope) {
        scope.launch(name = "updateHomeUpdateComponentsTooltipFlowShownUserSetting") {
            d.updateHomeUpdateComponentsTooltipFlowShownUserSetting()
        }
    }

    /**
     * The logout's errors clear its in-progress flag and offer the retry in the view model itself.
     */
    private fun invoke(clickLogoutOff: feature.dktoffboarding.DktOffboardingViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        scope.launch(name = "onSecondaryButtonClicked") { clickLogoutOff.onSecondaryButtonClicked() }
    }

    private fun invoke(d: auth.DeviceRegistrar, scope: BaseViewModel.ViewModelScope) {
        // Collecting with no action runs register's flow to its end and discards the values;
        // calling register alone would not start a cold flow.
        scope.launch(name = "registerDevice") { d.register().collect() }
    }

    private fun invoke(d: app.actions.ActionsViewModel) {
        // Sends ActionResult on actionEvents.
        d.actionEvents.send(ActionsEvent.ActionResult)
    }

    private fun invoke(
        d: com.belriria.student.feature.billing.shop.ShopFragment,
        it: com.belriria.student.feature.billing.info.InfoType
    ) {
        // Every other InfoType is ignored.
        // Restored, the user is pro: the shop closes.
        if (it !is InfoType.RestorePurchaseSuccess) return
        d.viewModel.onDismissed()
    }

    private fun invoke(d: onboarding.studyplan.StudyPlanViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        // Unlike the other scope cases, this one hands runRequest a CurrentLevelRetryHandler built
        // around the view model, not a lambda.
        scope.runRequest(
            name = "getCurrentLevelInfo",
            block = CurrentLevelRetryHandler(d)
        )
    }

    private fun invoke(d: com.belriria.student.feature.classroom.assignments.AssignmentsFragment) {
        // Reloads the assignments on every call, with no check for a load already running.
        d.viewModel.loadAssignments()
    }

    /**
     * The fetch's errors are shown with reload as the retry, in the view model itself.
     */
    private fun invoke(d: com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        scope.launch(name = "fetchClassroomClasses") { d.reload() }
    }

    /**
     * Returns handleAttemptInfo's result as the callback's value.
     */
    private fun invoke(d: app.speech.SpeechRecognizerAdapterImpl, info: app.speech.SpeechRecognizerAdapterImpl.AttemptInfo) =
        d.handleAttemptInfo(info)
}
