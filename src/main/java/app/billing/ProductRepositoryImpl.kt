package app.billing

import app.api.ProductApi
import app.billing.adapter.PriceAdapter
import app.billing.client.BillingClientManager
import app.billing.model.ProductQuery
import app.store.PurchaseDetails
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.UserPurchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty

/**
 * The backend's products priced by the store: the purchasable list (PurchasableProductsLoader), the
 * store's details of each product and of its related full-price and cheapest products, keyed by store id
 * (ProductPriceFlow), and whether the base subscription's trial was used (TrialPeriodFlow).
 */
internal class ProductRepositoryImpl(
    val productApi: ProductApi,
    private val billingClient: BillingClientManager,
    private val priceAdapter: PriceAdapter,
) {
    /** The shop's products with the store's prices (each must be sold by the store). */
    suspend fun loadProducts(): List<Product> {
        val purchasable = flow { PurchasableProductsLoader(this@ProductRepositoryImpl).load(this) }.first()
        return ProductsFlow(this, purchasable).first()
    }

    /** The products, priced from the store's details of them and of their related products. */
    fun getProducts(products: List<Product>): Flow<List<Product>> =
        ProductPriceFlow(observeStoreDetails(products), products, this)

    /** The first product of the list, priced. */
    fun observeFirstProduct(products: List<Product>): Flow<Product> = flow {
        PriceForProductFlow(this@ProductRepositoryImpl, products).collect(FirstItemMapper(this))
    }

    /** True once the base subscription is known to the store and no longer offers its trial. */
    fun observeTrialUsed(): Flow<Boolean> = flow {
        observeDetails(listOf(ProductQuery(BASE_SUBSCRIPTION_ID, isSubscription = true))).collect(TrialPeriodFlow(this))
    }

    /** The store account's purchases, sent to the backend; it answers with what it restored (error 625: nothing). */
    fun restorePurchases(): Flow<RestoreResult> = billingClient.fetchPurchases()
        .onEmpty { emit(emptyList()) }
        .map { purchases ->
            val restored = productApi.restorePurchases(
                purchases.map { UserPurchase(it.products.first(), it.purchaseToken, it.purchaseTime) }
            )
            RestoreResult(restored.purchases.map { it.storeId })
        }

    fun formatPrice(details: PurchaseDetails): String =
        priceAdapter.format(details.priceAmountMicros / PLAY_STORE_DIVIDER, details.currencyCode)

    private fun observeStoreDetails(products: List<Product>) = observeDetails(
        products.flatMap { product ->
            listOfNotNull(
                ProductQuery(product.storeId, product.isSubscription),
                product.relatedFullPriceProductId?.let { ProductQuery(it, isSubscription = true) },
                product.relatedCheapestProductId?.let { ProductQuery(it, isSubscription = true) },
            )
        }.distinct()
    )

    private fun observeDetails(queries: List<ProductQuery>): Flow<Map<String, PurchaseDetails>> =
        billingClient.observeProductDetails(queries).map { list ->
            list.associate { details ->
                details.productId to PurchaseDetails(
                    currencyCode = details.pricing.currencyCode,
                    priceAmountMicros = details.pricing.priceAmountMicros,
                    productId = details.productId,
                    isTrialAvailable = details.pricing.freeTrialPeriod != null,
                )
            }
        }

    companion object {
        private const val PLAY_STORE_DIVIDER = 1_000_000.0
        const val BASE_SUBSCRIPTION_ID = "playstore_01_1_s_001_dif"
    }
}
