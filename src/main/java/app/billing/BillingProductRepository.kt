/*
 * Implements BillingRepository for the Play Store by joining backend product data from ProductApi
 * with live store details observed through BillingClientManager. Backend products become store
 * queries, and the returned details are matched back to each product by store id. Matched prices
 * are formatted through PriceAdapter. Purchase counts, error codes and the purchase flow are
 * forwarded straight to the client manager. Loading and restoring go through a
 * ProductRepositoryImpl built from the same three dependencies.
 */
package app.billing

import android.app.Activity
import app.api.ProductApi
import app.billing.adapter.PriceAdapter
import app.billing.client.BillingClientManager
import app.billing.model.ProductQuery
import app.billing.pricing.Pricing
import app.store.PurchaseDetails
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.StoreType
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

internal class BillingProductRepository(
    private val productApi: ProductApi,
    private val billingClient: BillingClientManager,
    private val priceAdapter: PriceAdapter,
) : BillingRepository {
    /**
     * Obtained once at construction and handed out by observeBillingState, so every caller
     * receives this same flow object.
     */
    private val billingErrorCode = billingClient.observeBillingErrorCode()
    private val productRepository = ProductRepositoryImpl(productApi, billingClient, priceAdapter)

    override val type = StoreType.PLAY_STORE

    override suspend fun loadProducts(salesPosition: SalesPosition) = productRepository.loadProducts()

    override fun restorePurchases() = productRepository.restorePurchases()

    override fun observeCount() = billingClient.observePurchaseCount()

    override fun clear() = billingClient.resetPurchaseCount()

    override fun launchPurchase(activity: Activity, productId: String) = billingClient.launchBillingFlow(activity, productId)

    /**
     * Always queries the id as a subscription and emits the formatted price of the first returned
     * entry. Updates with no details or no pricing are skipped instead of emitted.
     */
    override fun observePrice(purchaseDetails: PurchaseDetails) = flow {
        // A purchase without a product id gives a flow that completes without emitting anything.
        val productId = purchaseDetails.productId ?: return@flow
        emitAll(
            billingClient.observeProductDetails(listOf(ProductQuery(productId = productId, isSubscription = true)))
                .mapNotNull { productDetailsList ->
                    productDetailsList.firstOrNull()?.pricing?.let(::formatPrice)
                }
        )
    }

    /**
     * Observes only the base standard subscription and maps each details update to UI models.
     */
    override fun observeProducts() = billingClient.observeProductDetails(
        listOf(
            ProductQuery(productId = BASE_STANDARD_SUBSCRIPTION_ID, isSubscription = true),
        ).distinct()
    )
        .map(List<ProductDetails>::toProductDetailsUIs)

    /**
     * Fetches the product list once from the API, then switches to live store details for that
     * list. flatMapLatest would cancel an earlier query if another list arrived.
     */
    override fun observePurchaseEvents() = flow { emit(productApi.getProducts()) }
        .flatMapLatest { products -> queryProductDetails(products) }

    /**
     * Emits the single API result and completes. An exception from the call reaches the collector.
     */
    override fun observePurchases() = flow {
        emit(productApi.getUserPurchases())
    }

    override fun observeUserPurchasedProduct() = flow {
        emit(productApi.getUserPurchasedProduct())
    }

    override fun observeBillingState() = billingErrorCode

    /**
     * Reuses the bulk query for one product and emits null when the store returned no price for
     * it.
     */
    override fun getPurchaseState(product: Product) = flowOf(listOf(product))
        .flatMapLatest { products -> queryProductDetails(products) }
        .map { it.firstOrNull() }

    // Queries each product together with its related full-price and cheapest subscription variants.
    private fun queryProductDetails(products: List<Product>) = billingClient.observeProductDetails(
        buildList {
            // For a product with store id A and related ids B and C, this queries A with the
            // product's own subscription flag, and B and C as subscriptions. distinct then drops
            // queries that compare equal.
            products.forEach { product ->
                add(ProductQuery(productId = product.storeId, isSubscription = product.type.isSubscription))
                product.relatedFullPriceProductId?.let { add(ProductQuery(productId = it, isSubscription = true)) }
                product.relatedCheapestProductId?.let { add(ProductQuery(productId = it, isSubscription = true)) }
            }
        }.distinct()
    ).map { productDetailsList ->
        products.mapNotNull { product ->
            val pricing = productDetailsList.firstOrNull { productDetails ->
                productDetails.productId == product.storeId
            }?.pricing ?: return@mapNotNull null
            // Only the products passed in are emitted, in their input order. One whose store id
            // has no matching details is dropped, and related variants are queried but not emitted
            // themselves.
            ProductPriceAndOffer(
                product = product,
                pricing = pricing,
                formattedPrice = formatPrice(pricing),
            )
        }
    }

    /**
     * Passes the amount in currency units (micros divided by PLAY_STORE_DIVIDER), with its currency code.
     */
    private fun formatPrice(pricing: Pricing) = priceAdapter.format(pricing.priceAmountMicros / PLAY_STORE_DIVIDER, pricing.currencyCode)

    companion object {
        // Play prices arrive in micros, so 4990000 divided by this gives 4.99 currency units.
        private const val PLAY_STORE_DIVIDER = 1000000.0
        private const val BASE_STANDARD_SUBSCRIPTION_ID = "playstore_01_1_s_001_dif"
    }
}
