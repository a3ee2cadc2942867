package com.belriria.student.model.billing

import app.products.PurchasableFamily

/**
 * A product the backend sells, with the store's prices once ProductRepositoryImpl has put them in
 * (price and related prices stay empty or null until then).
 */
data class Product(
    val storeId: String,
    val title: String,
    val description: String,
    val isSubscription: Boolean,
    val periodDays: Int,
    val introPrice: String,
    val currencyCode: String,
    val introPriceAmountMicros: Long,
    val priceCurrency: String,
    val isTrialAvailable: Boolean,
    val hasIntroOffer: Boolean,
    val family: PurchasableFamily,
    val priceAmountMicros: Long,
    val price: String,
    val relatedFullPriceProductId: String?,
    val relatedCheapestProductId: String?,
    val relatedFullPriceProductPrice: String? = null,
    val relatedCheapestProductPrice: String? = null,
) {
    val type: ProductType
        get() = when {
            family == PurchasableFamily.FAMILY -> ProductType.FAMILY
            isSubscription -> ProductType.SUBSCRIPTION
            else -> ProductType.ONE_TIME
        }

    /** Tells the cards apart: a family card shares its store id with the product it buys. */
    val id: String get() = if (type == ProductType.FAMILY) "$storeId#family" else storeId

    val hasTrialPeriod: Boolean get() = isTrialAvailable

    /** The store's price as the paywall shows it. */
    val formattedPrice: String get() = price

    /** The period in whole months: 1, 3, 6 or 12 for the store's subscriptions. */
    val intervalInMonths: Int get() = Math.round(periodDays / DAYS_PER_MONTH).toInt()

    /** What the intro offer saves on the full price, in percent; 0 without an intro offer or a price. */
    val discountPercentage: Int
        get() = if (!hasIntroOffer || priceAmountMicros <= 0) 0
        else ((priceAmountMicros - introPriceAmountMicros) * 100 / priceAmountMicros).toInt()
}

private const val DAYS_PER_MONTH = 365.0 / 12

enum class ProductType(val isSubscription: Boolean) {
    SUBSCRIPTION(true),
    ONE_TIME(false),
    FAMILY(true),
}

/** The store a repository sells through. */
enum class StoreType {
    PLAY_STORE,
}
