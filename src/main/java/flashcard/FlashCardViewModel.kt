package flashcard

import kotlinx.coroutines.flow.StateFlow

import com.belriria.student.model.learning.expression.Expression

import audioplayer.PlayerViewModel

import expressions.ExpressionViewModel
import base.BaseView
import mvi.MviViewModel
import chatbot.ChatbotProgressModel

interface FlashCardViewModel: PlayerViewModel, ExpressionViewModel, BaseView, MviViewModel<StreakAction> {

  /**
   * Also records expressionId as the parent's current card. That drives audio playback or stopping
   * even when shouldCheckTooltip is false.
   */
  fun checkIfFlashCardLikeTooltipShouldBeShown(expressionId: Long, shouldCheckTooltip: Boolean)

  fun showExpression(expression: Expression, isFavourite: Boolean)

  val translation: StateFlow<ChatbotProgressModel?>

  fun emitDefaultAction()

  fun loadTranslation()

  val flashCardModel: StateFlow<FlashCardModel?>

}
