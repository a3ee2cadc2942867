package verification

/** A store purchase waiting for the backend's verification. */
data class ProductRequest(
    val productId: String,
    val purchaseToken: String,
)
