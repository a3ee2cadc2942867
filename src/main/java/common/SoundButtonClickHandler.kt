package common

import androidx.fragment.app.Fragment
import app.practice.expression_item.ExpressionItem
import com.belriria.student.architecture.BelririaApplication
import feature.expression.ExpressionItemViewModel

/**
 * A tap on a row's sound button: the expression card's player plays the expression (slowly when it was
 * just played).
 */
class SoundButtonClickHandler(private val fragment: Fragment) : (ExpressionItem) -> Unit {
    private val card: ExpressionItemViewModel by lazy {
        (fragment.requireContext().applicationContext as BelririaApplication).component.practice.expressionCard(fragment)
    }
    private var boundId: Long? = null

    override fun invoke(item: ExpressionItem) {
        if (item !is ExpressionItem.FilterChoice) return
        if (boundId != item.expression.id) {
            card.bindExpression(item.expression)
            boundId = item.expression.id
        }
        card.onPlaybackButtonClicked()
    }
}
