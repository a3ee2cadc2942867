/*
 * Declares what the Learn view model can ask LearnFragment to do, and the floating button's
 * states; LearnAction and LearnEvent are other names for Action and FabState.
 */
package com.belriria.student.feature.dashboard.learn

import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.model.billing.sales.SalesMode
import app.lambdas2.SortDirection
import learnscreen.ScrollPosition
import com.belriria.student.model.billing.Subscription

/** The Learn dashboard's one-off actions. */
sealed class Action {
    /**
     * LearnFragment receives this action but does nothing with it.
     */
    data class SetFabVisibility(val isVisible: Boolean) : Action()
    /**
     * SelectTab, ShowSelectedTab and ScrollToSelectedTab all end with LearnFragment selecting the
     * tab at index, without that choice being sent back as the user's.
     */
    data class SelectTab(val index: Int) : Action()
    data class ShowSelectedTab(val index: Int) : Action()
    data class ScrollToSelectedTab(val index: Int) : Action()
    /**
     * Scrolls the list to the row at index: TOP puts it at the top, and any other position puts it
     * a third of the list's height down.
     */
    data class NavigateToTab(val index: Int, val position: ScrollPosition) : Action()
    /**
     * Always placed as CENTER, so a third of the list's height down.
     */
    data class ScrollToLesson(val index: Int) : Action()
    /**
     * LearnFragment hands this back to the view model as a FAB click.
     */
    data class ScrollToCurrentLesson(val position: ScrollPosition) : Action()
    /**
     * Opens only if the lesson is among the rows currently shown.
     */
    data class OpenLesson(val lessonId: Long) : Action()
    data class ShowSales(val mode: SalesMode) : Action()
    data class ShowPublicAdministrationExam(val requirement: InfoType.PublicAdministrationExamRequirement) : Action()
    data class ShowPromotionCodeRedeemed(val subscription: Subscription) : Action()
    /**
     * A null message gives a dialog with no text.
     */
    data class ShowMessage(val message: String?) : Action()
    data object OpenTimer : Action()
    data object OpenPaywall : Action()
    data object LanguageChooser : Action()
    data object KidsLanguageChooser : Action()
    data object OpenLevelChooser : Action()
    data object Reload : Action()
    /**
     * Finishes the hosting activity, not just the Learn tab.
     */
    data object Close : Action()
}

typealias LearnAction = Action

/** The floating button: hidden, or an arrow (up or down) that scrolls to the next lesson. */
sealed class FabState {
    data object Hidden : FabState()
    data class Arrow(val direction: SortDirection) : FabState()
}

/** What the dashboard's binding reads as its event: the floating button's state. */
typealias LearnEvent = FabState
