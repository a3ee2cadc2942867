package com.belriria.student.feature.dashboard.practice.expression_list.parent

import com.belriria.student.model.practice.ExpressionCategory
import java.io.Serializable

/** Which expressions a list shows: being learnt, learnt, the user's favourites, or one category's. */
sealed class ExpressionListType : Serializable {
    data object Active : ExpressionListType()
    data object Passive : ExpressionListType()
    data object Favourite : ExpressionListType()
    data class Category(val category: ExpressionCategory) : ExpressionListType()
}
