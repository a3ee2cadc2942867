package app.billing.model

/** One product to ask the store about. */
data class ProductQuery(
    val productId: String,
    val isSubscription: Boolean,
)
