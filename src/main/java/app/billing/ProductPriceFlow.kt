/*
 * Turns each map of store details, keyed by store id, into the fixed product list with its prices
 * filled in. Collecting this flow collects the source, and an inner collector rebuilds the list
 * for every map and passes it downstream. Maps from the source and lists sent to the collector
 * correspond one to one.
 */
package app.billing

import app.store.PurchaseDetails
import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProductPriceFlow(
    private val source: Flow<Map<String, PurchaseDetails>>,
    private val products: List<Product>,
    private val repository: ProductRepositoryImpl
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        val mapper = ProductPriceMapper(collector, products, repository)

        source.collect(mapper)
    }

    private class ProductPriceMapper(
        private val collector: FlowCollector<List<Product>>,
        private val products: List<Product>,
        private val repository: ProductRepositoryImpl
    ) : FlowCollector<Map<String, PurchaseDetails>> {
        override suspend fun emit(details: Map<String, PurchaseDetails>) {
            collector.emit(products.map { product ->
                val priceAmount = details[product.storeId]!!
                val priceMicros = priceAmount.priceAmountMicros
                val price = repository.formatPrice(priceAmount)
                val relatedFullId = product.relatedFullPriceProductId
                // A related price stays null when the product has no related id or the map has no
                // entry for that id.
                val relatedFullPrice = relatedFullId?.let(details::get)?.let(repository::formatPrice)
                val relatedCheapestId = product.relatedCheapestProductId
                val cheapestPrice = relatedCheapestId?.let(details::get)?.let(repository::formatPrice)

                product.copy(
                    priceAmountMicros = priceMicros,
                    price = price,
                    relatedFullPriceProductPrice = relatedFullPrice,
                    relatedCheapestProductPrice = cheapestPrice,
                )
            })
        }
    }
}
