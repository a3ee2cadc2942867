package analytics

/** The name the lesson host injects the app's analytics under. */
typealias AnalyticsTracker = Analytics
