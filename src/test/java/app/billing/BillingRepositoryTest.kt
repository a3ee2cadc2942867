/*
 * Tests the billing repositories over a test backend and a scripted store account. It covers
 * loading the shop's products with store and related prices, and reading the base subscription's
 * details and the catalogue. It also covers both outcomes of a purchase. A purchase the account
 * does not approve yields nothing and changes no state. One approved with approveNextPurchase is
 * confirmed, counted, marks the trial used and is listed by restorePurchases.
 */
package app.billing

import android.app.Activity
import android.app.Application
import app.api.ProductApi
import app.billing.adapter.PriceAdapter
import app.billing.client.BillingClientManager
import app.store.PurchaseDetails
import backend.StubBackend
import com.belriria.student.feature.billing.billing_client.PlayStoreBillingClient
import com.belriria.student.model.billing.ProductType
import com.belriria.student.network.ApiClient
import com.belriria.student.network.error.BelririaApiError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playstore.PlayStoreStandIn
import java.util.Locale

/** The backend's products priced by the store (A1-A7), over the stand-in backend and the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {
    private lateinit var backend: StubBackend
    private lateinit var account: PlayStoreStandIn.Account
    private lateinit var storeClient: PlayStoreBillingClient
    private lateinit var manager: BillingClientManager
    private lateinit var repository: BillingProductRepository
    private lateinit var products: ProductRepositoryImpl

    @Before
    fun setUp() {
        // Each test gets its own backend and account, so a purchase approved in one test does not
        // reach another.
        backend = StubBackend.start(0)
        account = PlayStoreStandIn.Account()
        storeClient = PlayStoreBillingClient(RuntimeEnvironment.getApplication() as Application) { PlayStoreStandIn(account, it) }
        manager = BillingClientManager(storeClient)
        // Both repositories share this API, billing manager and price adapter. The token lambda
        // signs every request as token-a.
        val api = ProductApi(ApiClient(backend.url(), { "token-a" }))
        // Locale.US fixes the formatting, so euro prices read as €9.99.
        val priceAdapter = PriceAdapter { Locale.US }
        repository = BillingProductRepository(api, manager, priceAdapter)
        products = ProductRepositoryImpl(api, manager, priceAdapter)
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * An Activity that is built but not moved through its lifecycle, which is enough to hand to
     * launchPurchase.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun shopProductsArePricedByTheStoreWithTheFamilyPlan() = runBlocking {
        val loaded = repository.loadProducts(com.belriria.student.model.billing.sales.SalesPosition.SHOP)

        // Four products in the backend's order, with the 12-month id twice; the last entry is the
        // family plan.
        assertEquals(
            listOf("playstore_12_1_s_001_dif", "playstore_01_1_s_001_dif", "playstore_lifetime_001", "playstore_12_1_s_001_dif"),
            loaded.map { it.storeId },
        )
        val yearly = loaded.first()
        // Micros are divided before formatting; related ids are the full-price and the cheapest product.
        assertEquals("€59.99", yearly.price)
        assertEquals(59_990_000L, yearly.priceAmountMicros)
        // €9.99 matches the monthly product's price, and €39.99 is the cheapest related product's
        // price.
        assertEquals("€9.99", yearly.relatedFullPriceProductPrice)
        assertEquals("€39.99", yearly.relatedCheapestProductPrice)
        val family = loaded.last()
        assertEquals(ProductType.FAMILY, family.type)
        assertEquals(yearly.relatedFullPriceProductPrice, family.relatedFullPriceProductPrice)
        assertEquals(yearly.relatedCheapestProductPrice, family.relatedCheapestProductPrice)
        assertEquals(ProductType.ONE_TIME, loaded[2].type)
        assertEquals("€149.99", loaded[2].price)
    }

    @Test
    fun baseSubscriptionDetailsPricesAndFirstItem() = runBlocking {
        // single() asserts that the first emission holds exactly one product, the monthly base
        // subscription. P1M is the ISO 8601 period of one month.
        val details = repository.observeProducts().first().single()
        assertEquals("playstore_01_1_s_001_dif", details.productId)
        assertEquals(9_990_000L, details.priceAmountMicros)
        assertEquals("P1M", details.billingPeriod)
        assertTrue(details.hasFreeTrial)

        val catalogue = repository.observePurchaseEvents().first()
        assertEquals(4, catalogue.size)
        assertEquals("€39.99", catalogue.single { it.product.storeId == "playstore_12_1_s_001_int" }.formattedPrice)
        val monthly = catalogue.first { it.product.storeId == "playstore_01_1_s_001_dif" }.product
        assertEquals("€9.99", repository.getPurchaseState(monthly).first()!!.formattedPrice)
        assertEquals("€9.99", repository.observePrice(PurchaseDetails(productId = monthly.storeId)).first())
        // With no product id there is no price, so the flow completes without emitting.
        assertEquals(emptyList<String>(), repository.observePrice(PurchaseDetails()).toList())

        // The list's first product, here the monthly one, comes back with its store price.
        assertEquals("€9.99", products.observeFirstProduct(listOf(monthly)).first().price)
    }

    @Test
    fun unpaidPurchaseGivesNothingAndTheTrialStaysOffered() = runBlocking {
        repository.loadProducts(com.belriria.student.model.billing.sales.SalesPosition.SHOP)

        // Without approveNextPurchase the account does not complete the purchase, so the flow ends
        // with no details and none of the state below changes.
        assertEquals(emptyList<PurchaseDetails>(), repository.launchPurchase(activity(), "playstore_01_1_s_001_dif").toList())
        assertEquals(0, repository.observeCount().value)
        assertFalse(products.observeTrialUsed().first())
        assertEquals(emptyList<Any>(), repository.observePurchases().first())
        assertNull(repository.observeUserPurchasedProduct().first())
        // Restoring with nothing bought fails, and the test expects a BelririaApiError with code
        // 625.
        val error = runCatching { repository.restorePurchases().first() }.exceptionOrNull() as BelririaApiError
        assertEquals(625, error.code)
    }

    @Test
    fun approvedPurchaseIsConfirmedUsesTheTrialAndIsRestored() = runBlocking {
        repository.loadProducts(com.belriria.student.model.billing.sales.SalesPosition.SHOP)
        // Arms the account so the next purchase goes through.
        account.approveNextPurchase()

        val bought = repository.launchPurchase(activity(), "playstore_01_1_s_001_dif").single()

        assertEquals(PurchaseDetails.PurchaseStatus.CONFIRMED, bought.status)
        assertEquals("playstore_01_1_s_001_dif", bought.productId)
        // 9_990_000 micros in EUR is the €9.99 monthly price.
        assertEquals(9_990_000L, bought.priceAmountMicros)
        assertEquals("EUR", bought.currencyCode)
        assertEquals(1, repository.observeCount().value)
        // Buying the base subscription marks the trial used, as seen through the other repository,
        // which shares the billing manager.
        assertTrue(products.observeTrialUsed().first())
        assertEquals(listOf("playstore_01_1_s_001_dif"), repository.restorePurchases().first().purchases)
        assertEquals("playstore_01_1_s_001_dif", repository.observeUserPurchasedProduct().first()!!.storeId)
    }
}
