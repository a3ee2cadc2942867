package crash

/** Records errors that the app handled, for the crash-reporting back end. */
interface CrashReporter {
    fun recordException(error: Throwable)
}
