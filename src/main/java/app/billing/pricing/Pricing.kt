package app.billing.pricing

/**
 * The store's price of a product: the recurring (or one-time) price in micros and its currency, the
 * billing period (ISO 8601, e.g. "P1M"), the free trial period if the offer has one, and the offer's
 * token that a subscription purchase needs.
 */
data class Pricing(
    val priceAmountMicros: Long,
    val currencyCode: String,
    val billingPeriod: String? = null,
    val freeTrialPeriod: String? = null,
    val offerToken: String? = null,
)
