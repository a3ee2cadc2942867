package purchase

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

/** The store's answer to a product details query. */
data class ProductDetailsResponse(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>,
)
