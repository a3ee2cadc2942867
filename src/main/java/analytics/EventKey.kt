package analytics

import kotlin.reflect.KClass

/** Names an event the analytics keep open until it is sent: its type, and an id where one type is open twice. */
data class EventKey<E : AnalyticsEvent>(val type: KClass<E>, val id: Any?)
