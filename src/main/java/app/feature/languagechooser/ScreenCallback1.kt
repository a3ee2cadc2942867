package app.feature.languagechooser

import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvent
import app.actions.ActionsEvent
import app.base.BaseViewModel
import app.classes.ClassListErrorRecovery
import app.classes.FetchClassroomClassesCoroutine
import app.device.RegisterDeviceCoroutine
import app.lambdas2.UpdateVisibleLessonsCoroutine
import app.home.UpdateHomeTooltipCoroutine
import feature.dktoffboarding.SecondaryClickErrorHandler
import app.logout.SecondaryClickLogoutOffErrorCoroutine
import onboarding.studyplan.CurrentLevelRetryHandler
import com.belriria.student.feature.billing.info.InfoType
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.launch

/** One-argument callbacks of several screens; [caseIndex] selects which one runs for [owner]. */
class ScreenCallback1(
    val owner: Any,
    val caseIndex: Int
) : Function1<Any?, Any?> {
    /**
     * Casts follow caseIndex, so a wrong owner or argument type throws ClassCastException. Case 2
     * returns a Boolean and case 11 returns whatever handleAttemptInfo returns. The rest return
     * Unit. Every index above 10 runs the speech case.
     */
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        0 -> invoke(owner as com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        1 -> invoke(owner as com.belriria.student.feature.dashboard.learn.LearnViewModelImpl)
        2 -> invoke(owner as String, p1 as kotlin.Pair<*, *>)
        3 -> invoke(owner as app.home.HomeUpdateViewModel, p1 as BaseViewModel.ViewModelScope)
        4 -> invoke(owner as feature.dktoffboarding.SecondaryClickLogoutOff, p1 as BaseViewModel.ViewModelScope)
        5 -> invoke(owner as app.device.DeviceViewModel, p1 as BaseViewModel.ViewModelScope)
        6 -> invoke(owner as app.actions.ActionsViewModel)
        7 -> invoke(owner as com.belriria.student.feature.billing.shop.ShopFragment, p1 as com.belriria.student.feature.billing.info.InfoType)
        8 -> invoke(owner as app.studyplan.StudyPlanViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        9 -> invoke(owner as com.belriria.student.feature.classroom.assignments.AssignmentsFragment)
        10 -> invoke(owner as com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        else -> invoke(owner as app.speech.SpeechRecognizerAdapterImpl, p1 as AnalyticsEvent.AttemptInfo)
    }

    private fun invoke(d: com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        // The named launch only starts a second coroutine. The collection itself runs in
        // viewModelScope rather than in scope, so it outlives this launch.
        scope.launch(name = "getLanguageProgress") {
            // Restarts the progress collection in the view model's scope.
            d.viewModelScope.launch { run(d) }
        }
    }

    private fun invoke(
        d: com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
    ) {
        // The lesson progress scope is reset before the update coroutine is launched.
        d.resetLessonProgressScope()
        d.viewModelScope.launch(block = UpdateVisibleLessonsCoroutine(d))
    }

    /**
     * Here owner is a String, not a screen. This is a predicate that is true when c() of the pair
     * equals it.
     */
    private fun invoke(d: String, it: kotlin.Pair<*, *>): Boolean {
        return it.c() == d
    }

    private fun invoke(d: app.home.HomeUpdateViewModel, scope: BaseViewModel.ViewModelScope) {
        scope.launch(
            name = "updateHomeUpdateComponentsTooltipFlowShownUserSetting",
            block = UpdateHomeTooltipCoroutine(d)
        )
    }

    /**
     * The error handler is added before launching, so it is in place when the block runs.
     */
    private fun invoke(clickLogoutOff: feature.dktoffboarding.SecondaryClickLogoutOff, scope: BaseViewModel.ViewModelScope) {
        scope.addErrorHandler(
            handler = SecondaryClickLogoutOffErrorCoroutine(clickLogoutOff)
        )
        scope.launch(
            name = "onSecondaryButtonClicked",
            block = SecondaryClickErrorHandler(clickLogoutOff)
        )
    }

    private fun invoke(d: app.device.DeviceViewModel, scope: BaseViewModel.ViewModelScope) {
        scope.launch(
            name = "registerDevice",
            block = RegisterDeviceCoroutine(d)
        )
    }

    private fun invoke(d: app.actions.ActionsViewModel) {
        d.actionEvents.send(ActionsEvent.ActionResult)
    }

    private fun invoke(
        d: com.belriria.student.feature.billing.shop.ShopFragment,
        it: com.belriria.student.feature.billing.info.InfoType
    ) {
        // Every other InfoType is ignored.
        if (it !is InfoType.RestorePurchaseSuccess) return
        d.viewModel.onRestorePurchaseSuccess()
    }

    private fun invoke(d: app.studyplan.StudyPlanViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        scope.launch(
            name = "getCurrentLevelInfo",
            block = CurrentLevelRetryHandler(d)
        )
    }

    private fun invoke(d: com.belriria.student.feature.classroom.assignments.AssignmentsFragment) {
        d.viewModel.loadAssignments()
    }

    /**
     * This uses the same order as case 4: the recovery handler first, then the fetch.
     */
    private fun invoke(d: com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        scope.addErrorHandler(
            handler = ClassListErrorRecovery(d)
        )
        scope.launch(
            name = "fetchClassroomClasses",
            block = FetchClassroomClassesCoroutine(d)
        )
    }

    private fun invoke(d: app.speech.SpeechRecognizerAdapterImpl, info: AnalyticsEvent.AttemptInfo) =
        app.speech.SpeechRecognizerAdapterImpl.handleAttemptInfo(d, info)
}
