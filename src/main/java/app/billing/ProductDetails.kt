package app.billing

import app.billing.pricing.Pricing
import com.belriria.student.model.billing.Product

/** The store's details of one product, as BillingClientManager hands them on. */
data class ProductDetails(
    val productId: String,
    val isSubscription: Boolean,
    val pricing: Pricing,
)

/** A product of the backend with the store's pricing and the price formatted for the user. */
data class ProductPriceAndOffer(
    val product: Product,
    val pricing: Pricing,
    val formattedPrice: String,
)

/** What a details screen shows of one store product. */
data class ProductDetailsUI(
    val productId: String,
    val priceAmountMicros: Long,
    val currencyCode: String,
    val billingPeriod: String?,
    val hasFreeTrial: Boolean,
)

fun List<ProductDetails>.toProductDetailsUIs() = map {
    ProductDetailsUI(
        productId = it.productId,
        priceAmountMicros = it.pricing.priceAmountMicros,
        currencyCode = it.pricing.currencyCode,
        billingPeriod = it.pricing.billingPeriod,
        hasFreeTrial = it.pricing.freeTrialPeriod != null,
    )
}
