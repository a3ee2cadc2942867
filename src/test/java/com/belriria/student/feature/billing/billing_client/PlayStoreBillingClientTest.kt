/*
 * Drives PlayStoreBillingClient's flows through a PlayStoreStandIn that its factory lambda builds
 * over one shared Account. The flows covered are product details, purchase, purchase history,
 * pending purchases and acknowledgement. Each flow is collected with single, first or toList, so
 * the number of emissions is part of what is checked. The account's approveNextPurchase decides
 * whether the next purchase is paid. Order matters: buyProduct emits a result only for a product
 * whose details the same client fetched before. In the failing cases shown, the flow ends without
 * emitting and billingErrorCode stays null.
 */
package com.belriria.student.feature.billing.billing_client

import android.app.Activity
import android.app.Application
import app.store.PurchaseResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playstore.PlayStoreStandIn

/** The Play Store client (A8-A10) over the served billing library and the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class PlayStoreBillingClientTest {
    private val account = PlayStoreStandIn.Account()
    /**
     * JUnit builds a new test instance per test, so every test starts with a fresh account and
     * client; the lambda gets the client's argument as it.
     */
    private val client = PlayStoreBillingClient(RuntimeEnvironment.getApplication() as Application) { PlayStoreStandIn(account, it) }
    /**
     * The activity is only built, not created; it serves as the host the purchase is launched
     * from.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    private fun product(id: String, type: String) =
        QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build()

    @Test
    fun productDetailsAreFetchedAndErrorsOnlyLogged() = runBlocking {
        // single fails on zero or several emissions, and the !! fails on a null response.
        val response = client.fetchProductDetails(hashSetOf(product("playstore_01_1_s_001_dif", BillingClient.ProductType.SUBS))).single()!!
        val details = response.productDetailsList.single()
        assertEquals(BillingResponseCode.OK, response.billingResult.responseCode)
        // The trial offer first, then the base plan.
        assertEquals(listOf(0L, 9_990_000L), details.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.map { it.priceAmountMicros })

        // The set mixes a SUBS product and an INAPP product.
        val mixed = hashSetOf(product("playstore_01_1_s_001_dif", BillingClient.ProductType.SUBS), product("playstore_lifetime_001", BillingClient.ProductType.INAPP))
        // For the mixed set the flow completes with no emission at all.
        assertEquals(emptyList<Any>(), client.fetchProductDetails(mixed).toList())
        assertNull(client.billingErrorCode.value)
    }

    @Test
    fun aProductIsBoughtWithItsOfferOnlyAfterItsDetailsAreFetched() = runBlocking {
        account.approveNextPurchase()
        // No details have been fetched yet, so nothing is emitted. The approval stays pending: the
        // next buy succeeds without a new one.
        assertEquals(emptyList<PurchaseResult>(), client.buyProduct(activity, "playstore_01_1_s_001_dif").toList())

        client.fetchProductDetails(hashSetOf(product("playstore_01_1_s_001_dif", BillingClient.ProductType.SUBS))).first()
        val bought = client.buyProduct(activity, "playstore_01_1_s_001_dif").single() as PurchaseResult.Success
        assertEquals(listOf("playstore_01_1_s_001_dif"), bought.details.purchase!!.products)
        // 9_990_000 micros is 9.99, the base plan's price from the first test, not the trial's 0.
        assertEquals(9_990_000L, bought.details.priceAmountMicros)
        assertEquals("EUR", bought.details.currencyCode)

        // Without a test's approval the store's sheet ends unpaid.
        client.fetchProductDetails(hashSetOf(product("playstore_lifetime_001", BillingClient.ProductType.INAPP))).first()
        // The store answers once, with None.
        assertEquals(PurchaseResult.None, client.buyProduct(activity, "playstore_lifetime_001").single())
    }

    @Test
    fun ownedPurchasesAreListedAndAcknowledged() = runBlocking {
        // Before any purchase, each query emits a single null rather than an empty list.
        assertNull(client.fetchPurchaseHistory().single())
        assertNull(client.fetchPendingPurchases().single())

        client.fetchProductDetails(hashSetOf(product("playstore_lifetime_001", BillingClient.ProductType.INAPP))).first()
        account.approveNextPurchase()
        val purchase = (client.buyProduct(activity, "playstore_lifetime_001").single() as PurchaseResult.Success).details.purchase!!

        assertEquals(listOf(purchase.purchaseToken), client.fetchPurchaseHistory().single()!!.map { it.purchaseToken })
        // The one approved purchase shows up both in the history and among the pending purchases,
        // with the same token.
        assertEquals(listOf(purchase.purchaseToken), client.fetchPendingPurchases().single()!!.map { it.purchaseToken })
        assertEquals(BillingResponseCode.OK, client.acknowledgePurchase(purchase).single()!!.responseCode)
        // The JSON carries a token the account never issued, and the signature is empty.
        val unknown = Purchase("""{"productIds":["playstore_lifetime_001"],"purchaseToken":"unknown","purchaseState":0}""", "")
        // Acknowledging an unknown token emits nothing.
        assertEquals(emptyList<Any>(), client.acknowledgePurchase(unknown).toList())
    }
}
