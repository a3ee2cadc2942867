/*
 * Fetches expression lists, favourites and statistics from the backend through ApiClient and maps
 * the replies onto model types. List and statistics requests carry today's day from the date-time
 * provider. Both turn the backend's available flag into a status that the pro check can raise to
 * AVAILABLE. Each flow method makes its request only when collected and emits one value; a failing
 * request fails that flow.
 */
package app.expression

import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.practice.ExpressionCategory
import com.belriria.student.network.ApiClient
import datetime.DateTimeProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import stats.ExpressionStatistics
import stats.ExpressionStatus

/**
 * Expressions over the backend's expression routes. The practice is open to pro users ([isPro]); for free
 * users the backend tells whether the day's free learning time still lasts.
 */
class ExpressionRepositoryImpl(
    private val api: ApiClient,
    private val dateTimeProvider: DateTimeProvider,
    private val isPro: suspend () -> Boolean,
) : ExpressionRepository {

    override fun getExpressions(type: ExpressionListType, page: Int): Flow<ExpressionsPage> = flow {
        // A category list adds its id as a second query parameter, so category 5 gives
        // "type=Category&categoryId=5". Any other list type is sent under its class's simple name.
        val list = when (type) {
            is ExpressionListType.Category -> "Category&categoryId=${type.category.id}"
            else -> type.javaClass.simpleName
        }
        // The page number and today's day go into the query as they are, and the reply's DTOs are
        // mapped to the model below.
        val answer = api.get<PageDto>("expressions?type=$list&page=$page&day=${dateTimeProvider.today()}")
        emit(
            ExpressionsPage(
                expressions = answer.expressions.map { it.toExpression() },
                expressionCategory = answer.category,
                lessonAvailabilityStatus = status(answer.available),
                hasNextPage = answer.hasNextPage,
            )
        )
    }

    override fun setFavourite(expressionId: Long, isFavourite: Boolean): Flow<Expression> = flow {
        // Emits the expression from the reply, so callers see the favourite state the backend kept
        // rather than the value they requested.
        emit(api.put<ExpressionDto>("expressions/$expressionId/favourite", mapOf("favourite" to isFavourite)).toExpression())
    }

    override suspend fun getExpressionStatistics(): ExpressionStatistics {
        val answer = api.get<StatisticsDto>("expressions/statistics?day=${dateTimeProvider.today()}")
        return ExpressionStatistics(
            aiCorrectedExpressions = answer.aiCorrectedExpressions,
            reviewedExpressions = answer.reviewedExpressions,
            positiveFeedbacksExpressions = answer.positiveFeedbacksExpressions,
            status = status(answer.available),
            progress = answer.progress,
            lessonId = answer.lessonId,
            categories = answer.categories,
        )
    }

    private suspend fun status(available: Boolean) =
        if (available || isPro()) ExpressionStatus.AVAILABLE else ExpressionStatus.LOCKED

    internal data class ExpressionDto(val id: Long, val expression: String, val translation: String, val audio: String, val isFavourite: Boolean) {
        /**
         * The audio string is wrapped in Audio as received.
         */
        fun toExpression() = Expression(id, expression, translation, Audio(audio), isFavourite)
    }

    private data class PageDto(val expressions: List<ExpressionDto>, val category: ExpressionCategory?, val available: Boolean, val hasNextPage: Boolean)

    private data class StatisticsDto(
        val aiCorrectedExpressions: Int,
        val reviewedExpressions: Int,
        val positiveFeedbacksExpressions: Int,
        val available: Boolean,
        val progress: Float,
        val lessonId: Long?,
        val categories: List<ExpressionCategory>,
    )
}
