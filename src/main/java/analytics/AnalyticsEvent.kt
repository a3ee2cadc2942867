package analytics

/** An analytics event: its name and parameters. */
sealed class AnalyticsEvent(val name: String, val params: Map<String, Any?> = emptyMap()) {
    /** An event known by its name alone. */
    class Named(name: String) : AnalyticsEvent(name)

    /** The sales page was shown: where from, and whether the user may still start a trial. */
    data class SalesShown(val source: Source, val hasTrialPeriod: Boolean) :
        AnalyticsEvent("sales_shown", mapOf("source" to source.name.lowercase(), "has_trial" to hasTrialPeriod)) {
        enum class Source { ONBOARDING, ESP_ONBOARDING, WEEKEND, LOCKED, TIMER_EXPIRED, LEVEL_UP, SHOP, NOT_LOADED }
    }

    /** A button of the sales page. */
    data class SalesScreen(val action: Action) : AnalyticsEvent("sales_screen", mapOf("action" to action.name.lowercase())) {
        enum class Action { SALES_SCREEN_CLOSE, SALES_SCREEN_CTA }
    }
}
