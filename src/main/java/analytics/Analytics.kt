package analytics

/** The analytics back end, which is not rebuilt: see LogAnalytics. */
interface Analytics {

    fun track(event: AnalyticsEvent)

    fun trackAll(events: List<AnalyticsEvent>)

    /** Forgets the signed-in user (logout). */
    fun reset()
}
