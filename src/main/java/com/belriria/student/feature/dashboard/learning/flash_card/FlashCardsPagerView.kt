package com.belriria.student.feature.dashboard.learning.flash_card

import Kd.v0_2
import base.BaseView
import com.belriria.student.model.learning.expression.Expression
import mvi.MviViewModel

interface FlashCardsPagerView : BaseView, MviViewModel<FlashCardsPagerAction> {
    val favouriteState: FlashCardsPagerViewModelImpl.ExpressionsFavouriteState
    val expressions: v0_2<List<Expression>?>
    val currentId: v0_2<Long>
    val isEmpty: v0_2<Boolean>
    val isLastCard: v0_2<Boolean>
    fun refresh()
    fun showNext()
    /**
     * Callers that pass only a list get resetCurrent = false; the flag is never implied by the
     * list alone.
     */
    fun showExpressions(expressions: List<Expression>, resetCurrent: Boolean = false)
    fun clearCards()
    fun toggleFavourite(expression: Expression)
    fun selectPage(position: Int)
}
