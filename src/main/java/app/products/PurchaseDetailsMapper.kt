/*
 * Copies a backend purchasable item into a Product, keeping its ids, texts, period, currency and
 * offer flags as given.
 */
package app.products

import com.belriria.student.model.billing.Product

/** Maps a purchasable item of the backend to a Product, still without the store's prices. */
object PurchaseDetailsMapper {
    /**
     * Price texts start empty, micros at zero, and family is always SINGLE; fullPrice and
     * introPeriod become the related full-price and cheapest product ids.
     */
    fun map(item: PurchasableProducts.Item) = Product(
        storeId = item.storeId,
        title = item.title,
        description = item.description,
        isSubscription = item.isSubscription,
        periodDays = item.periodDays,
        introPrice = "",
        currencyCode = item.currencyCode,
        introPriceAmountMicros = 0,
        priceCurrency = item.priceCurrency,
        isTrialAvailable = item.isTrialAvailable,
        hasIntroOffer = item.hasIntroOffer,
        family = PurchasableFamily.SINGLE,
        priceAmountMicros = 0L,
        price = "",
        relatedFullPriceProductId = item.fullPrice,
        relatedCheapestProductId = item.introPeriod,
    )
}
