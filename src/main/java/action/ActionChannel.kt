package action

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import navigation.NavigationChannel

/**
 * One-off actions from a view model to its view (navigation, dialogs): sent without suspending, kept until
 * the view collects them, and each delivered once.
 */
class ActionChannel<T> internal constructor() : Flow<T>, NavigationChannel {
    /** The channel of [viewModel]'s actions (as [ActionChannels.create]). */
    @Suppress("UNUSED_PARAMETER")
    constructor(viewModel: ViewModel) : this()

    private val channel = Channel<T>(Channel.UNLIMITED)
    private val flow = channel.receiveAsFlow()

    fun send(action: T) {
        channel.trySend(action)
    }

    fun trySend(action: T): Boolean = channel.trySend(action).isSuccess

    override suspend fun collect(collector: FlowCollector<T>) = flow.collect(collector)
}

object ActionChannels {
    /** The channel of [viewModel]'s actions. */
    @Suppress("UNUSED_PARAMETER")
    fun <T> create(viewModel: ViewModel): ActionChannel<T> = ActionChannel()
}

fun <T> ViewModel.createChannel(): ActionChannel<T> = ActionChannels.create(this)
