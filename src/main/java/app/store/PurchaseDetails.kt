package app.store

import com.android.billingclient.api.Purchase
import java.io.Serializable

/**
 * What the store says of one product: its price and trial (productId, priceAmountMicros, currencyCode,
 * isTrialAvailable), and after a purchase the purchase itself and how far it was confirmed (status).
 */
data class PurchaseDetails(
    @Transient val purchase: Purchase? = null,
    val currencyCode: String = "",
    val priceAmountMicros: Long = 0L,
    val status: PurchaseStatus? = null,
    val productId: String? = purchase?.products?.firstOrNull(),
    val isTrialAvailable: Boolean = false,
) : Serializable {
    /** CONFIRMED once the store acknowledged the purchase, UNVERIFIED when it could not. */
    enum class PurchaseStatus {
        CONFIRMED,
        UNVERIFIED,
    }
}

/** The end of a purchase flow: the purchase, or None when it was cancelled or failed. */
sealed class PurchaseResult {
    data class Success(val details: PurchaseDetails) : PurchaseResult()
    data object None : PurchaseResult()
}
