package analytics

/** An analytics event: its name and parameters. */
sealed class AnalyticsEvent(val name: String, val params: Map<String, Any?> = emptyMap())
