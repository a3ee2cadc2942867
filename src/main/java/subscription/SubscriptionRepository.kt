/*
 * Wraps ProductApi behind an interface. getSalesInfo is a suspend call that answers directly. The
 * other three methods return cold flows that call the API only when collected and emit its single
 * result.
 */
package subscription

import app.api.ProductApi
import com.belriria.student.model.billing.Subscription
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The user's subscription as the backend keeps it: sales offers, promotion codes, cancellation. */
interface SubscriptionRepository {
    /**
     * Without an argument, it asks for the shop's sales position.
     */
    suspend fun getSalesInfo(position: SalesPosition = SalesPosition.SHOP): SalesInfo

    fun observeSales(position: SalesPosition): Flow<SalesInfo>

    fun redeemPromotionCode(code: String): Flow<Subscription>

    fun cancel(token: String): Flow<Unit>
}

class SubscriptionRepositoryImpl(private val productApi: ProductApi) : SubscriptionRepository {
    override suspend fun getSalesInfo(position: SalesPosition): SalesInfo = productApi.getSalesInfo(position)

    /**
     * Collecting twice calls the backend twice, and an API exception reaches the collector.
     */
    override fun observeSales(position: SalesPosition): Flow<SalesInfo> = flow { emit(productApi.getSalesInfo(position)) }

    override fun redeemPromotionCode(code: String): Flow<Subscription> = flow { emit(productApi.redeemPromotionCode(code)) }

    override fun cancel(token: String): Flow<Unit> = flow { emit(productApi.cancelSubscription(token)) }
}
