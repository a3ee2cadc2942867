package items

import com.belriria.student.model.practice.ExpressionCategory

/** A tile of the vocabulary page's category grid: a category, or a grey tile while loading. */
sealed class ExpressionCategoryItem {
    abstract val id: Long

    data class Category(override val id: Long, val category: ExpressionCategory) : ExpressionCategoryItem()

    data class Placeholder(override val id: Long) : ExpressionCategoryItem()
}
