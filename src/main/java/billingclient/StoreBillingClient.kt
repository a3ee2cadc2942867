/*
 * Models store billing as flows: each call returns a Flow of its outcome, while billingErrorCode
 * exposes the latest connection failure's code for observers.
 */
package billingclient

import android.app.Activity
import app.store.PurchaseResult
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import purchase.ProductDetailsResponse

/** The app's connection to a store's billing (PlayStoreBillingClient). */
interface StoreBillingClient {
    /** The last failed connection's response code, or null. */
    val billingErrorCode: StateFlow<Int?>

    /**
     * Takes the activity the purchase is started from; the outcome arrives as PurchaseResult
     * emissions.
     */
    fun buyProduct(activity: Activity, productId: String): Flow<PurchaseResult>

    /**
     * A null emission carries no details, so collectors must handle it.
     */
    fun fetchProductDetails(queryParams: HashSet<QueryProductDetailsParams.Product>): Flow<ProductDetailsResponse?>

    fun fetchPurchaseHistory(): Flow<MutableList<Purchase>?>

    fun fetchPendingPurchases(): Flow<MutableList<Purchase>?>

    fun acknowledgePurchase(purchase: Purchase): Flow<BillingResult?>
}
