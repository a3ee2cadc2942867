package pronunciation

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the pairs that the filter does not reject.
class FilteredFlowCollector(private val downstream: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Anything emitted that is not a Pair throws ClassCastException here.
        if (isIgnoredAudioPair(value as Pair<*, *>)) return
        downstream.emit(value)
    }
}
