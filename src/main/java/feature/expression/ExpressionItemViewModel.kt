/*
 * Combines the base view, expression and player view models with a call that binds one expression
 * to the item.
 */
package feature.expression

import audioplayer.PlayerViewModel

import base.BaseView

import com.belriria.student.model.learning.expression.Expression

import expression.ExpressionViewModel

interface ExpressionItemViewModel : BaseView, ExpressionViewModel, PlayerViewModel {
  /**
   * Binds the item with the corresponding expression.
   */
  fun bindExpression(expression: Expression)
}
