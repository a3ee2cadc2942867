package app.billing

import android.app.Activity
import app.store.PurchaseDetails
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.StoreType
import com.belriria.student.model.billing.UserPurchase
import com.belriria.student.model.billing.sales.SalesPosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BillingRepository {
    fun observeProducts(): Flow<List<ProductDetailsUI>>
    /**
     * Starting a purchase needs an Activity, so it cannot run from a background context.
     */
    fun launchPurchase(activity: Activity, productId: String): Flow<PurchaseDetails>
    fun observePurchaseEvents(): Flow<List<ProductPriceAndOffer>>
    fun observePurchases(): Flow<List<UserPurchase>>
    fun observePrice(purchaseDetails: PurchaseDetails): Flow<String>
    /**
     * As a StateFlow, the count always holds a current value.
     */
    fun observeCount(): StateFlow<Int>
    fun observeBillingState(): Flow<Int?>

    fun getPurchaseState(context: Product): Flow<ProductPriceAndOffer?>

    fun observeUserPurchasedProduct(): Flow<Product?>

    /** The store this repository sells through. */
    val type: StoreType

    /** The shop's products for [salesPosition], priced by the store. */
    suspend fun loadProducts(salesPosition: SalesPosition): List<Product>

    /** Sends the store account's purchases to the backend and gives what it restored. */
    fun restorePurchases(): Flow<RestoreResult>

    /** Forgets what was kept for the signed-in user (logout). */
    fun clear()
}
