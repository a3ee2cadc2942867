package app.expression

import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.practice.ExpressionCategory
import kotlinx.coroutines.flow.Flow
import stats.ExpressionStatistics
import stats.ExpressionStatus

/** The user's expressions: the lists page by page, favourites, and the vocabulary statistics. */
interface ExpressionRepository {
    fun getExpressions(type: ExpressionListType, page: Int): Flow<ExpressionsPage>

    /** Stars or unstars the expression; emits it as the backend keeps it. */
    fun setFavourite(expressionId: Long, isFavourite: Boolean): Flow<Expression>

    suspend fun getExpressionStatistics(): ExpressionStatistics
}

/** One page of an expression list, with the list's category and whether its practice may start. */
data class ExpressionsPage(
    val expressions: List<Expression>,
    val expressionCategory: ExpressionCategory?,
    val lessonAvailabilityStatus: ExpressionStatus,
    val hasNextPage: Boolean,
)
