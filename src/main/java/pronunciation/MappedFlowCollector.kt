package pronunciation

import kotlinx.coroutines.flow.FlowCollector

// Pairs every emitted audio state with the player state before passing it on.
class MappedFlowCollector(
        private val downstream: FlowCollector<Any>,
        private val state: AudioPlayer
) : FlowCollector<AudioState> {
    override suspend fun emit(value: AudioState) {
        // Sent as Pair(player, audioState) typed as Any; downstream must cast it back.
        downstream.emit(state to value)
    }
}
