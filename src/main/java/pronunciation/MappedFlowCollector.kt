package pronunciation

import kotlinx.coroutines.flow.FlowCollector

// Pairs every event of the user with the screen's state before passing it on.
class MappedFlowCollector(
        private val downstream: FlowCollector<Any>,
        private val state: PronunciationState
) : FlowCollector<PronunciationEvent> {
    override suspend fun emit(value: PronunciationEvent) {
        // Sent as Pair(state, event) typed as Any; downstream must cast it back.
        downstream.emit(state to value)
    }
}
