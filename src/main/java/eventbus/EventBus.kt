package eventbus

import kotlin.reflect.KClass

/** App-wide events between screens. */
interface EventBus {

    /** Calls [handler] with every event of [type] published from now on; suspends while subscribed. */
    suspend fun <T : EventBusEvent> subscribe(type: KClass<T>, handler: suspend (T) -> Unit)

    suspend fun publish(event: EventBusEvent)
}
