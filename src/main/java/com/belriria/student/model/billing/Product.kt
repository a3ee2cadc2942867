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
}

enum class ProductType(val isSubscription: Boolean) {
    SUBSCRIPTION(true),
    ONE_TIME(false),
    FAMILY(true),
}

/** The store a repository sells through. */
enum class StoreType {
    PLAY_STORE,
}
