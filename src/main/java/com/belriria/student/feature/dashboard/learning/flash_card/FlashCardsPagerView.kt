/*
 * Declares what a flash card pager's view model offers: observable state (the instruction flag,
 * the expressions, the current expression id and a last-page flag), an action channel, and
 * commands for paging, favourites, audio and showing expressions.
 */
package com.belriria.student.feature.dashboard.learning.flash_card

import action.ActionChannel
import base.BaseView
import com.belriria.student.model.learning.expression.Expression
import kotlinx.coroutines.flow.StateFlow
import mvi.MviViewModel

interface FlashCardsPagerView : BaseView, MviViewModel<FlashCardsPagerAction> {
    val isInstructionVisible: StateFlow<Boolean>
    val expressions: StateFlow<List<Expression>>
    /**
     * Null means no expression is current.
     */
    val currentExpressionId: StateFlow<Long?>
    val isLastPage: StateFlow<Boolean>
    val actionsFlow: ActionChannel<FlashCardsPagerAction>
    /**
     * Callers that pass only a list get isInstructionVisible = false; the flag is never implied by the
     * list alone.
     */
    fun showExpressions(expressions: List<Expression>, isInstructionVisible: Boolean = false)
    /**
     * The return type is nested in FlashCardsPagerViewModelImpl, so code written against this
     * interface still depends on that class.
     */
    fun getFavouriteState(): FlashCardsPagerViewModelImpl.ExpressionsFavouriteState
    fun selectPage(position: Int)
    fun onNextButtonClicked()
    fun toggleFavourite(expression: Expression)
    fun stopAudio()
    fun showNext()
}
