/*
 * Fetches the purchasable items through the repository's product API and emits them once as a
 * single product list. Each item is mapped with PurchaseDetailsMapper. When the response's first()
 * gives a non-null feature, an extra family product built from it is appended after the mapped
 * items.
 */
package app.billing

import app.products.PurchasableFamily
import app.products.PurchaseDetailsMapper
import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.FlowCollector

internal class PurchasableProductsLoader(
    private val repository: ProductRepositoryImpl
) {
    suspend fun load(collector: FlowCollector<List<Product>>) {
        val items = repository.productApi.fetchPurchasable()
        val products = buildList {
            addAll(items.items().map(PurchaseDetailsMapper::map))

            val feature = items.first()

            // The family plan is offered as an extra product next to the regular ones.
            if (feature != null) {
                // Price fields start at zero or empty here; fullPrice and introPeriod are kept as
                // the related full-price and cheapest product ids.
                val familyProduct = Product(
                    storeId = feature.storeId(),
                    title = feature.title(),
                    description = feature.description(),
                    isSubscription = feature.isSubscription(),
                    periodDays = feature.periodDays(),
                    introPrice = "",
                    currencyCode = feature.currencyCode(),
                    introPriceAmountMicros = 0,
                    priceCurrency = feature.priceCurrency(),
                    isTrialAvailable = feature.isTrialAvailable(),
                    hasIntroOffer = feature.hasIntroOffer(),
                    family = PurchasableFamily.FAMILY,
                    priceAmountMicros = 0L,
                    price = "",
                    relatedFullPriceProductId = feature.fullPrice(),
                    relatedCheapestProductId = feature.introPeriod(),
                )

                add(familyProduct)
            }
        }

        // The list is emitted only after it is fully built, so the family product, if any, arrives
        // in the same emission as the mapped items.
        collector.emit(products)
    }
}
