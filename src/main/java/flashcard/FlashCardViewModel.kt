/*
 * Defines the contract for a flash card's view model: it combines the player, expression, base
 * view and action roles, and adds calls to show an expression, load its translation and check the
 * like tooltip.
 */
package flashcard

import kotlinx.coroutines.flow.StateFlow

import com.belriria.student.model.learning.expression.Expression

import audioplayer.PlayerViewModel

import expression.ExpressionViewModel
import base.BaseView
import mvi.MviViewModel

interface FlashCardViewModel: PlayerViewModel, ExpressionViewModel, BaseView, MviViewModel<FlashCardAction> {

  fun checkIfFlashCardLikeTooltipShouldBeShown(expressionId: Long, shouldCheckTooltip: Boolean)

  fun showExpression(expression: Expression, isFavourite: Boolean)

  val translation: StateFlow<String?>

  fun emitDefaultAction()

  fun loadTranslation()

  val flashCardModel: StateFlow<FlashCardModel?>

}
