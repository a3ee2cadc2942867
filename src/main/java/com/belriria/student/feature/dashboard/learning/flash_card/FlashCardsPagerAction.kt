/*
 * Commands the view model sends to the pager fragment: report the current card, move the pager, or
 * finish.
 */
package com.belriria.student.feature.dashboard.learning.flash_card

sealed class FlashCardsPagerAction {

    data class NotifyParentAboutCurrentExpression(val currentExpressionId: Long) : FlashCardsPagerAction()

    data class NavigateToNextFlashcard(val nextFlashCardPosition: Int) : FlashCardsPagerAction()

    data object ReturnFinishedResult : FlashCardsPagerAction()

}
