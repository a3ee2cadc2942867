/*
 * Builds app-wide services; each crashReporter call makes a new LogCrashReporter.
 */
package modules

import crash.CrashReporter
import crash.LogCrashReporter

/** Application-wide services. */
class AppModule {
    fun crashReporter(): CrashReporter = LogCrashReporter()
}
