/*
 * Passes each received list's first element to the wrapped collector; an empty list throws
 * NoSuchElementException.
 */
package app.billing

import kotlinx.coroutines.flow.FlowCollector

internal class FirstItemMapper<T>(
    private val upstream: FlowCollector<T>
) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        upstream.emit(value.first())
    }
}
