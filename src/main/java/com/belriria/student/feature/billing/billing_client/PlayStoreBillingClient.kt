/*
 * Wraps the Play Billing client behind StoreBillingClient and exposes each store operation as a
 * cold Flow. Every public request first builds the client if there is none, starts a connection
 * and suspends until isConnected turns true, then runs its payload; thrown errors are logged and
 * the flow ends without emitting. Product details fetched from the store are cached in
 * productDetails, which launchPurchaseFlow and onPurchasesUpdated read, so a product's details
 * must be fetched before it can be bought. Purchase outcomes arrive through onPurchasesUpdated and
 * reach the suspended purchase flow through the purchaseResult state flow. Destroying any activity
 * tears the client down, and the next request rebuilds it.
 */
package com.belriria.student.feature.billing.billing_client

import billingclient.StoreBillingClient
import db.PricingPhases
import purchase.ProductDetailsResponse
import app.store.PurchaseDetails
import app.store.PurchaseResult
import verification.ProductRequest

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeout

/**
 * When storeConnection is given, it builds the BillingClient from this instance as the listener
 * instead of the default builder. The same object receives purchase updates and activity lifecycle
 * events.
 */
class PlayStoreBillingClient(
    private val application: Application,
    private val storeConnection: ((PurchasesUpdatedListener) -> BillingClient)? = null,
) : StoreBillingClient, PurchasesUpdatedListener, Application.ActivityLifecycleCallbacks {

    /**
     * Null until the first request, and null again after any activity is destroyed; requests test
     * it to decide whether to rebuild.
     */
    private var billingClient: BillingClient? = null

    /**
     * Holds the last non-OK setup response code; this class never resets it to null.
     */
    private val _billingErrorCode = MutableStateFlow<Int?>(null)
    override val billingErrorCode = _billingErrorCode.asStateFlow()

    private val _verifyProductRequest = MutableStateFlow<ProductRequest?>(null)
    private val verifyProductRequest = _verifyProductRequest.asStateFlow()

    /**
     * Set true only by a successful setup callback and false on disconnect or teardown; request
     * flows wait on it with first { it }.
     */
    private val isConnected = MutableStateFlow(false)

    /**
     * Keyed by productId. Later fetches overwrite entries, nothing removes them, and they outlive
     * client teardown.
     */
    private var productDetails: MutableMap<String, ProductDetails> = mutableMapOf()

    /**
     * Lifecycle callbacks are registered on each build, which pairs with the unregister in
     * onActivityDestroyed. The default builder enables pending purchases for one-time products
     * only.
     */
    private fun initBillingClient() {
        billingClient = storeConnection?.invoke(this) ?: BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build())
            .build()
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Returns at once; callers learn the outcome by waiting on isConnected, not from this call.
     */
    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // For example, a setup result of BILLING_UNAVAILABLE leaves isConnected false and
                // stores that code, so waiting requests stay suspended until their timeout.
                isConnected.value = billingResult.responseCode == BillingResponseCode.OK
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    _billingErrorCode.value = billingResult.responseCode
                }
            }

            // Nothing reconnects here; the next request sees false and calls startConnection
            // again.
            override fun onBillingServiceDisconnected() {
                isConnected.value = false
            }
        })
    }

    override fun buyProduct(activity: Activity, productId: String) =
        createRequestFlow(flow {
            emit(launchPurchaseFlow(activity, productId))
        }, "Buy Product")

    /**
     * Details are cached before being emitted, so a collector that buys right after this emission
     * finds them. The flow emits null when there is no client.
     */
    override fun fetchProductDetails(queryParams: HashSet<QueryProductDetailsParams.Product>) =
        createRequestFlow(flow {
            val productDetailsResponse = queryProductDetails(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(queryParams.toList())
                    .build()
            )
            productDetailsResponse?.let { cacheProductDetails(it.productDetailsList) }
            emit(productDetailsResponse)
        }, "Fetch Product Price Details From Store")

    // Uses the shorter CHECK_TRIAL_TIMEOUT for connecting instead of BILLING_INIT_TIMEOUT
    override fun fetchPurchaseHistory(): Flow<MutableList<Purchase>?> {
        // Kept apart so that its query runs only after the connection wait below has finished.
        val request = flow {
            emit(fetchAllPurchases())
        }
        return flow {
            withTimeout(CHECK_TRIAL_TIMEOUT) {
                if (billingClient == null) initBillingClient()
                if (!isConnected.value) startConnection()
                // Returns at once if already connected.
                isConnected.first { it }
            }
            emitAll(request)
        }.catch { error ->
            Log.w("PlayStoreBillingClient", "Fetch Purchase History From Store", error)
        }
    }

    /**
     * Emits null rather than an empty list when the store reports no purchases.
     */
    override fun fetchPendingPurchases() = createRequestFlow(flow {
        emit(queryPendingPurchases())
    }, "Fetch Pending Purchases From Store")

    /**
     * Emits the BillingResult when it is OK, throws BillingException otherwise, and emits null
     * without a client.
     */
    override fun acknowledgePurchase(purchase: Purchase) =
        createRequestFlow(flow {
            emit(acknowledge(
                AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()))
        }, "Acknowledge Purchase")

    /**
     * Bridges the listener callback to launchPurchaseFlow; null means a purchase is still awaited.
     */
    private val purchaseResult = MutableStateFlow<PurchaseResult?>(null)

    /**
     * Only the first purchase, and its first product, is used for pricing. Any non-OK code, or an
     * empty or null list, yields PurchaseResult.None rather than an error.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        purchaseResult.value = if (billingResult.responseCode == BillingResponseCode.OK && purchases?.isNotEmpty() == true) {
            val purchase = purchases.first()
            val productDetail = productDetails[purchase.products.first()]
            val currencyCode = productDetail?.let {
                // Subscriptions take their currency from the offer chosen by PricingPhases.select;
                // other products take it from the one-time offer. The value is "-" when the
                // product was never cached.
                when (it.productType) {
                    BillingClient.ProductType.SUBS -> it.subscriptionOfferDetails?.let { offers -> PricingPhases.select(offers) }!!.priceCurrencyCode
                    else -> it.oneTimePurchaseOfferDetails!!.priceCurrencyCode
                }
            } ?: "-"
            // Prices are in micros, millionths of a currency unit: 4990000 means 4.99. The value
            // is -1 when the product was never cached.
            val priceMicros = productDetail?.let {
                when (it.productType) {
                    BillingClient.ProductType.SUBS -> it.subscriptionOfferDetails?.let { offers -> PricingPhases.select(offers) }!!.priceAmountMicros
                    else -> it.oneTimePurchaseOfferDetails!!.priceAmountMicros
                }
            } ?: -1L
            PurchaseResult.Success(
                PurchaseDetails(
                    purchase,
                    currencyCode,
                    priceMicros,
                    null)
            )
        } else PurchaseResult.None
    }

    // Connects the billing client within BILLING_INIT_TIMEOUT before running the request; failures are logged with the action name
    private fun <T> createRequestFlow(fPayload: Flow<T>, action: String) = flow {
        withTimeout(BILLING_INIT_TIMEOUT) {
            if (billingClient == null) initBillingClient()
            if (!isConnected.value) startConnection()
            isConnected.first { it }
        }
        emitAll(fPayload)
    }.catch { error ->
        Log.w("PlayStoreBillingClient", action, error)
    }

    /**
     * The product must already be in productDetails; otherwise the !! throws, and
     * createRequestFlow logs the error.
     */
    private suspend fun launchPurchaseFlow(
        activity: Activity,
        productId: String
    ): PurchaseResult {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails[productId]!!)
                .apply { productDetails[productId]!!.subscriptionOfferDetails?.let(PricingPhases::offer)?.let { setOfferToken(it.offerToken) } }
                .build())
            )
            .build()

        // Reset before launching so that the wait below takes this purchase's callback, not a
        // result left from an earlier one.
        purchaseResult.value = null
        // With no client the code is null, and the branch below throws with ERROR.
        val responseCode = billingClient?.launchBillingFlow(activity, params)?.responseCode
        return if (responseCode == BillingResponseCode.OK) {
            // Suspends until onPurchasesUpdated sets a value. The connection timeout does not
            // cover this wait.
            purchaseResult.filterNotNull().first()
        } else {
            throw BillingException(responseCode ?: BillingResponseCode.ERROR)
        }
    }

    /**
     * Returns null without a client, and throws BillingException on a non-OK code or a null list.
     */
    private suspend fun queryProductDetails(
        params: QueryProductDetailsParams
    ): ProductDetailsResponse? {
        val productDetailsResponse = billingClient?.queryProductDetails(params) ?: return null
        val billingResult = productDetailsResponse.billingResult
        val productDetailsList = productDetailsResponse.productDetailsList
        if (billingResult.responseCode != BillingResponseCode.OK || productDetailsList == null)
            throw BillingException(billingResult.responseCode)
        return ProductDetailsResponse(billingResult, productDetailsList)
    }

    private fun cacheProductDetails(productDetailsResponse: List<ProductDetails>) {
        // If a list holds the same productId twice, the later entry wins.
        productDetails.putAll(productDetailsResponse.associateBy { it.productId })
    }

    private suspend fun acknowledge(ackPurchaseParams: AcknowledgePurchaseParams) =
        billingClient?.acknowledgePurchase(ackPurchaseParams)?.also { result ->
            if (result.responseCode != BillingResponseCode.OK)
                throw BillingException(result.responseCode)
        }

    /**
     * Returns null without a client and throws on a non-OK code, so a failed query is never
     * mistaken for an empty one.
     */
    private suspend fun queryPurchases(params: QueryPurchasesParams): List<Purchase>? {
        val purchasesResult = billingClient?.queryPurchasesAsync(params) ?: return null
        val billingResult = purchasesResult.billingResult
        if (billingResult.responseCode != BillingResponseCode.OK)
            throw BillingException(billingResult.responseCode)
        return purchasesResult.purchasesList
    }

    /**
     * Subscriptions are queried first, then in-app products. If the first query throws, the second
     * never runs, and an empty combined list becomes null.
     */
    private suspend fun fetchAllPurchases(): MutableList<Purchase>? {
        return mutableListOf<Purchase>()
            .apply {
                queryPurchases(QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                )?.let(::addAll)
                queryPurchases(QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                )?.let(::addAll)
            }.takeIf { it.isNotEmpty() }
    }

    /**
     * Does not filter by purchase state. It returns the same purchases as fetchAllPurchases, only
     * with in-app products listed first.
     */
    private suspend fun queryPendingPurchases(): MutableList<Purchase>? {
        return mutableListOf<Purchase>()
            .apply {
                queryPurchases(QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                )?.let(::addAll)
                queryPurchases(QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                )?.let(::addAll)
            }
            .takeIf { it.isNotEmpty() }
    }

    /**
     * The message carries the code, for example "Billing Error: 7".
     */
    class BillingException(
        private val responseCode: Int
    ) : Exception("Billing Error: $responseCode")

    companion object {
        /**
         * Connection waits allow 30 seconds for general requests and 3 seconds for purchase
         * history.
         */
        private const val BILLING_INIT_TIMEOUT = 30_000L

        private const val CHECK_TRIAL_TIMEOUT = 3_000L
    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Runs for any activity's destruction. It ends the connection and unregisters, so no further
     * lifecycle events arrive until a later request rebuilds the client.
     */
    override fun onActivityDestroyed(activity: Activity) {
        isConnected.value = false
        billingClient?.endConnection()
        billingClient = null
        application.unregisterActivityLifecycleCallbacks(this)
    }
}
