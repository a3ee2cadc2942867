package analytics

/** The analytics back end, which is not rebuilt: see LogAnalytics. */
interface Analytics
