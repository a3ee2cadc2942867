/*
 * Publishes every event into one shared flow. Each subscriber filters that flow by class and stays
 * suspended, collecting, until its coroutine is cancelled.
 */
package eventbus

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter

/** The [EventBus] of the process: a shared flow that every subscriber collects. */
class AppEventBus : EventBus {

    /**
     * The flow has no replay, so subscribers see only later events. emit suspends once 16
     * undelivered events are buffered.
     */
    private val events = MutableSharedFlow<EventBusEvent>(extraBufferCapacity = 16)

    override suspend fun <T : EventBusEvent> subscribe(type: KClass<T>, handler: suspend (T) -> Unit) {
        // isInstance also matches subclasses of the given type.
        events.filter { type.isInstance(it) }.collect {
            @Suppress("UNCHECKED_CAST")
            handler(it as T)
        }
    }

    override suspend fun publish(event: EventBusEvent) {
        events.emit(event)
    }
}
