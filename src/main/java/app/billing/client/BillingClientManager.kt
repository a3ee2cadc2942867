package app.billing.client

import android.app.Activity
import app.billing.ProductDetails
import app.billing.model.ProductQuery
import app.billing.pricing.Pricing
import app.store.PurchaseDetails
import app.store.PurchaseResult
import billingclient.StoreBillingClient
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import db.PricingPhases
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

/**
 * The store as the repositories see it: product details with their pricing, purchases confirmed by an
 * acknowledgement, the purchases the store account owns, and the connection's error code.
 */
class BillingClientManager(private val storeClient: StoreBillingClient) {
    private val purchaseCount = MutableStateFlow(0)

    fun observeBillingErrorCode(): StateFlow<Int?> = storeClient.billingErrorCode

    /** How many purchases were made since the start. */
    fun observePurchaseCount(): StateFlow<Int> = purchaseCount.asStateFlow()

    /** Back to no purchases (the signed-in user logged out). */
    fun resetPurchaseCount() {
        purchaseCount.value = 0
    }

    /** The store's details of the queried products; the store takes subscriptions and one-time products apart. */
    fun observeProductDetails(queries: List<ProductQuery>): Flow<List<ProductDetails>> {
        val byType = queries.groupBy { it.isSubscription }.map { (isSubscription, sameType) ->
            storeClient.fetchProductDetails(
                sameType.mapTo(HashSet()) { query ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(query.productId)
                        .setProductType(if (isSubscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                        .build()
                }
            ).map { response -> response?.productDetailsList.orEmpty().mapNotNull(::toProductDetails) }
        }
        return if (byType.isEmpty()) flowOf(emptyList()) else combine(byType) { lists -> lists.flatMap { it } }
    }

    /** The product's purchase: emits its details once the store reports it paid; nothing when unpaid. */
    fun launchBillingFlow(activity: Activity, productId: String): Flow<PurchaseDetails> =
        storeClient.buyProduct(activity, productId)
            .mapNotNull { (it as? PurchaseResult.Success)?.details }
            .map { details ->
                val acknowledged = details.purchase?.let { purchase ->
                    storeClient.acknowledgePurchase(purchase).firstOrNull()?.responseCode == BillingResponseCode.OK
                } ?: false
                details.copy(
                    status = if (acknowledged) PurchaseDetails.PurchaseStatus.CONFIRMED else PurchaseDetails.PurchaseStatus.UNVERIFIED,
                )
            }
            .onEach { purchaseCount.value++ }

    /** The purchases the store account owns (an empty list when none or when the store can't be reached). */
    fun fetchPurchases(): Flow<List<Purchase>> =
        storeClient.fetchPurchaseHistory().map { it.orEmpty() }

    private fun toProductDetails(details: com.android.billingclient.api.ProductDetails): ProductDetails? {
        val offers = details.subscriptionOfferDetails
        val pricing = if (offers != null) {
            val phase = PricingPhases.select(offers) ?: return null
            Pricing(
                priceAmountMicros = phase.priceAmountMicros,
                currencyCode = phase.priceCurrencyCode,
                billingPeriod = phase.billingPeriod,
                freeTrialPeriod = PricingPhases.freeTrialPeriod(offers),
                offerToken = PricingPhases.offer(offers)?.offerToken,
            )
        } else {
            val offer = details.oneTimePurchaseOfferDetails ?: return null
            Pricing(priceAmountMicros = offer.priceAmountMicros, currencyCode = offer.priceCurrencyCode)
        }
        return ProductDetails(details.productId, offers != null, pricing)
    }
}
