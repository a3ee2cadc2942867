/*
 * A cold flow: every collection calls getProducts again with the products given at construction
 * and forwards all that call's emissions to the collector.
 */
package app.billing

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import com.belriria.student.model.billing.Product

internal class PriceForProductFlow(
    private val repository: ProductRepositoryImpl,
    private val products: List<Product>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        collector.emitAll(repository.getProducts(products))
    }
}
