/*
 * Each collection fetches the product flow anew from the repository's getProducts for the given
 * products and passes every list it emits straight to the collector.
 */
package app.billing

import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ProductsFlow(
    private val repository: ProductRepositoryImpl,
    private val products: List<Product>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        collector.emitAll(repository.getProducts(products))
    }
}
