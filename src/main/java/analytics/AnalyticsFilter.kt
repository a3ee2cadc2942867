package analytics

import kotlin.reflect.KClass

/** Picks the events the analytics keep: those of [type], and of [id] where it is given. */
data class AnalyticsFilter(val type: KClass<out AnalyticsEvent>, val id: Any?) {
    fun matches(event: AnalyticsEvent) = type.isInstance(event) && (id == null || id == event.params["id"])
}
