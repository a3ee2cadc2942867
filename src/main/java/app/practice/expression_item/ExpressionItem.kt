package app.practice.expression_item

import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.learning.expression.Expression

/** The rows of an expression list. */
sealed class ExpressionItem {
    /** A grey row while the list loads; ids are negative. */
    data class SkeletonItem(val id: Long) : ExpressionItem()

    data class Divider(val isSkeleton: Boolean) : ExpressionItem()

    /** The text of an empty list of the type. */
    data class TextCardItem(val type: ExpressionListType) : ExpressionItem()

    /** An expression: tapping it opens it, its star favourites it. */
    data class FilterChoice(val id: Long, val expression: Expression) : ExpressionItem()

    /** The footer while the next page loads. */
    data object Loading : ExpressionItem()
}
