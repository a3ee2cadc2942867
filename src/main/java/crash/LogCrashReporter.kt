package crash

import android.util.Log

/** Stand-in for the crash-reporting back end, which is not rebuilt: handled errors go to the log. */
class LogCrashReporter : CrashReporter {
    override fun recordException(error: Throwable) {
        Log.w("CrashReporter", "handled error", error)
    }
}
