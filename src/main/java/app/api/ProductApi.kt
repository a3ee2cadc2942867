package app.api

import app.products.PurchasableProducts
import com.belriria.student.model.billing.Product
import com.belriria.student.model.billing.Subscription
import com.belriria.student.model.billing.UserPurchase
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.network.ApiClient
import com.google.gson.reflect.TypeToken

/** The backend's billing routes (backend.BillingRoutes): products, the user's purchases, sales and codes. */
class ProductApi(private val apiClient: ApiClient) {

    /** The products the backend sells. */
    suspend fun getProducts(): List<Product> =
        apiClient.call("GET", "products", null, object : TypeToken<List<Product>>() {}.type)

    /** The products the shop lists, in order; the first one is also offered as the family plan. */
    suspend fun fetchPurchasable(): PurchasableProducts = apiClient.get("products/purchasable")

    /** The purchases the backend keeps for the user. */
    suspend fun getUserPurchases(): List<UserPurchase> =
        apiClient.call("GET", "purchases", null, object : TypeToken<List<UserPurchase>>() {}.type)

    /** The product of the user's latest purchase, or null when the user bought nothing. */
    suspend fun getUserPurchasedProduct(): Product? = apiClient.get<Product?>("purchases/product")

    /** Sends the store account's purchases; the backend answers with the purchases it restored (error 625: none). */
    suspend fun restorePurchases(purchases: List<UserPurchase>): RestoreResponse =
        apiClient.post("purchases/restore", mapOf("purchases" to purchases))

    suspend fun redeemPromotionCode(code: String): Subscription =
        apiClient.post("promotion-codes/redeem", mapOf("code" to code))

    suspend fun getSalesInfo(position: SalesPosition): SalesInfo = apiClient.get("sales?position=${position.name}")

    /** Cancels the subscription of the organisation account that [token] signs in (errors 619 iOS, 620 other). */
    suspend fun cancelSubscription(token: String): Unit = apiClient.post("subscriptions/cancel", mapOf("token" to token))

    data class RestoreResponse(val purchases: List<UserPurchase>)
}
