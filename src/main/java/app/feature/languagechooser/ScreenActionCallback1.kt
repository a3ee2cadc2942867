/*
 * Packs one-argument callbacks of unrelated screens into a single Function1. invoke switches on
 * caseIndex, casts owner and the argument to the types that case expects, and calls the matching
 * private overload. Pairing caseIndex with the right owner type is a precondition: a mismatch
 * fails at the cast with ClassCastException, and any index above 7 falls to the class-list case.
 * Most cases launch named work on a ViewModelScope. The others send an event, register an error
 * handler, transform a request, or report whether a deeplink was consumed.
 */
package app.feature.languagechooser

import android.content.Intent
import android.net.Uri
import base.BaseViewModel
import com.belriria.student.feature.choice_dialog.StreakAction
import com.belriria.student.feature.deeplink.model.DeeplinkAction
import com.belriria.student.feature.institutional_user.institutional_login.CancelSubscriptionFlow

/** One-argument callbacks of several screens; [caseIndex] selects which one runs for [owner]. */
class ScreenActionCallback1(
    val owner: Any,
    val caseIndex: Int
) : Function1<Any?, Any?> {
    /**
     * The private overload is chosen by the static types of the casts. Unit cases return Unit,
     * case 5 returns the consumed flag, and case 6 returns transform's result. Case 3 never reads
     * p1.
     */
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        0 -> invoke(owner as com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        1 -> invoke(owner as app.messages.CorrectMessageHandler, p1 as BaseViewModel.ViewModelScope)
        2 -> invoke(owner as com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment, p1 as androidx.recyclerview.widget.RecyclerView)
        3 -> invoke(owner as com.belriria.student.feature.choice_dialog.ChoiceViewModelImpl)
        4 -> invoke(owner as com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        5 -> invoke(owner as com.belriria.student.feature.onboarding.OnboardingActivity, p1 as com.belriria.student.feature.deeplink.model.DeeplinkAction)
        6 -> invoke(owner as app.transform.ActionTransformer, p1 as app.request.ActionRequest)
        7 -> invoke(owner as app.streak.calendar.StreakCalendarViewModelImpl, p1 as BaseViewModel.ViewModelScope)
        else -> invoke(owner as com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, p1 as BaseViewModel.ViewModelScope)
    }

    private fun invoke(
        d: com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl,
        scope: BaseViewModel.ViewModelScope
    ) {
        scope.launch(name = "onNextButtonClicked") { d.onNextButtonClicked() }
    }

    private fun invoke(f: app.messages.CorrectMessageHandler, classlessLabel: BaseViewModel.ViewModelScope) {
        classlessLabel.launch(name = "correctMessage") { f.correctMessage() }
    }

    private fun invoke(fragment: com.belriria.student.feature.dashboard.practice.search_lessons.SearchLessonsFragment, view: androidx.recyclerview.widget.RecyclerView) {
        // Worked example: with a scroll range of 1200, a list height of 1000 and a last visible
        // row of 150, the test is 1200 > 850, which is true. A range of 800 gives false.
        val computeVerticalScrollRange = view.computeVerticalScrollRange()
        val measuredHeight = view.measuredHeight
        // The cast requires a LinearLayoutManager or a subclass; any other manager throws here.
        val layoutManager = view.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
        // The holder is null when the last visible position has no bound view; then nothing is
        // subtracted from the height.
        val position = view.findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition())
        // Scrollable when the content is taller than the list minus the height of that item: the list's
        // height is then filled, and the timer's visibility follows.
        fragment.viewModel.setListHeightCompletelyFilled(
            computeVerticalScrollRange > (measuredHeight - if ((position !=null) && (position.itemView != null)) position.itemView.measuredHeight else 0)
        )
    }

    private fun invoke(k: com.belriria.student.feature.choice_dialog.ChoiceViewModelImpl): Unit {
        // Sends ConsentUpdated on the view model's events channel.
        k.events.send(StreakAction.ConsentUpdated)
    }

    private fun invoke(d: com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        // Launches nothing; it only registers a handler on the scope. Each error builds a new
        // CancelSubscriptionErrorHandler around the view model and passes the error to it.
        scope.addErrorHandler { error -> CancelSubscriptionFlow.CancelSubscriptionErrorHandler(d).invoke(error) }
    }

    private fun invoke(activity: com.belriria.student.feature.onboarding.OnboardingActivity, deeplinkAction: com.belriria.student.feature.deeplink.model.DeeplinkAction): kotlin.Boolean {
        // The returned flag tells the caller whether the action was handled. It stays false for
        // any DeeplinkAction subtype not matched below.
        var itemConsumed = false
        when (deeplinkAction) {
            is DeeplinkAction.DktRedirect -> {
                activity.viewModel.onDktRedirectReceived(deeplinkAction)
                itemConsumed = true
            }
            // A link, and a route the app has no screen of its own for, open in the browser.
            is DeeplinkAction.Link -> {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkAction.url)))
                itemConsumed = true
            }
            is DeeplinkAction.Navigate -> {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkAction.route)))
                itemConsumed = true
            }
            is DeeplinkAction.Pending -> {
                // Pending counts as consumed only when the view model reports something pending;
                // otherwise false is returned.
                itemConsumed = activity.viewModel.hasPending()
            }
            else -> Unit
        }
        return itemConsumed
    }

    /**
     * Returns transform's result as the callback's value.
     */
    private fun invoke(c: app.transform.ActionTransformer, it: app.request.ActionRequest) = c.transform(it)

    private fun invoke(h: app.streak.calendar.StreakCalendarViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        // The older page's fetch runs in the view model's page flow, which clears the loading flag on
        // its errors itself.
        scope.launch(name = "getStreakHistory") { h.showOlderPage() }
    }

    private fun invoke(e: com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl, scope: BaseViewModel.ViewModelScope) {
        // Launched on the given scope; refreshIfChanged decides whether a refresh actually
        // happens.
        scope.launch(name = "refreshUser") { e.userRepository.refreshIfChanged() }
    }
}
