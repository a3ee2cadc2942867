package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull

/** The non-null values of [source] (the screens wait for a value that is set later). */
class FlowTransform<T : Any>(
    private val source: Flow<T?>,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) = source.filterNotNull().collect(collector)
}
