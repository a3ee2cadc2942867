/*
 * Builds the app's component against a test backend and checks that its shop view model lists the
 * backend's products with prices from the store account. The backend URL is committed to the
 * preferences before the component is fetched. The items flow is kept collected, onStart starts
 * loading, and the main looper is pumped until every product card carries a store product.
 */
package app.billing

import backend.StubBackend
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.model.billing.ShopItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import modules.NetworkModule
import modules.StorageModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** From the app's component: on this host (no Play Store) the shop sells the backend's products through the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class BillingGraphTest {
    @Test
    fun theComponentsShopListsTheBackendsProductsWithStorePrices() {
        val backend = StubBackend.start(0)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
                .putString(NetworkModule.API_BASE_URL, backend.url()).commit()
            val billing = (RuntimeEnvironment.getApplication() as BelririaApplication).component.billing
            assertNotNull(billing.playStoreAccount)

            val shop = billing.shopViewModel()
            // Collected as the view would be, so the items flow stays live while the test reads
            // its value.
            scope.launch { shop.getShopItems().collect {} }
            shop.onStart()
            awaitMainLooperUntil("the products") {
                shop.getShopItems().value.filterIsInstance<ShopItem.ProductCard>().let { cards -> cards.isNotEmpty() && cards.all { card -> card.product != null } }
            }
            // Four cards in the backend's order, with the 12-month title appearing twice, first
            // and last.
            assertEquals(
                listOf("Pro, 12 months", "Pro, 1 month", "Pro for life", "Pro, 12 months"),
                shop.getShopItems().value.filterIsInstance<ShopItem.ProductCard>().map { it.product!!.title },
            )
        } finally {
            // Cancels the collector and stops the backend even when an assertion fails.
            scope.cancel()
            backend.stop()
        }
    }
}
