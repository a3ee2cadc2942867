package analytics

import android.util.Log

/**
 * Stand-in for the analytics back ends, which are not rebuilt: events go to the log, and the last ones
 * are kept in [tracked] so the app can be checked.
 */
class LogAnalytics : Analytics {

    val tracked = mutableListOf<AnalyticsEvent>()

    override fun track(event: AnalyticsEvent) {
        synchronized(tracked) { tracked += event }
        Log.i(TAG, "${event.name} ${event.params}")
    }

    override fun trackAll(events: List<AnalyticsEvent>) = events.forEach(::track)

    /** Events being put together (see [update]) until they are sent. */
    private val open = mutableMapOf<EventKey<*>, AnalyticsEvent>()

    override fun send(key: EventKey<*>) {
        Log.i(TAG, "send ${key.type.simpleName} ${key.id ?: ""}")
        synchronized(open) { open.remove(key) }?.let(::track)
    }

    override fun <E : AnalyticsEvent> update(key: EventKey<E>, transform: (E) -> E) {
        synchronized(open) {
            val current = open[key]?.let { key.type.java.cast(it) }
                ?: runCatching { key.type.java.getDeclaredConstructor().newInstance() }.getOrNull()
                ?: return
            open[key] = transform(current)
        }
    }

    override fun <E : AnalyticsEvent> get(key: AnalyticsKey<E>): E? = synchronized(tracked) {
        tracked.lastOrNull { key.eventClass.isInstance(it) && (it as? LessonAnalyticsEvent)?.lessonType == key.lessonType }
            ?.let { key.eventClass.java.cast(it) }
    }

    override fun reset() {
        synchronized(tracked) { tracked.clear() }
        Log.i(TAG, "reset")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
