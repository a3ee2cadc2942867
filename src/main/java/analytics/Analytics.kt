package analytics

/** The analytics back end, which is not rebuilt: see LogAnalytics. */
interface Analytics {

    fun track(event: AnalyticsEvent)

    fun trackAll(events: List<AnalyticsEvent>)

    /** Tracks [events] together; onboarding events go with the onboarding funnel. */
    fun track(events: Array<out AnalyticsEvent>, isOnboarding: Boolean) = trackAll(events.toList())

    /** Sends the event kept open under [key] (a timed funnel step: onboarding, ...). */
    fun send(key: EventKey<*>) = Unit

    /** Changes the event kept open under [key] (one made with its defaults if none is open) with [transform]. */
    fun <E : AnalyticsEvent> update(key: EventKey<E>, transform: (E) -> E) = Unit

    /** The event of [key]'s kind last tracked for its lesson type, or null (see [AnalyticsKey]). */
    fun <E : AnalyticsEvent> get(key: AnalyticsKey<E>): E?

    /** Tracks [events] together; [logToFirebase] false keeps them out of the store's analytics. */
    fun log(vararg events: AnalyticsEvent, logToFirebase: Boolean = true) = trackAll(events.toList())

    fun track(vararg events: AnalyticsEvent) = trackAll(events.toList())

    fun trackPromotionCodeRedeemed() = track(AnalyticsEvent.Named("promotion_code_redeemed"))

    fun trackPromotionCodeFailed(code: String) = track(AnalyticsEvent.Named("promotion_code_failed"))

    /** Forgets the signed-in user (logout). */
    fun reset()
}
