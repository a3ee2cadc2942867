package time

/** The clock, in milliseconds since the epoch: replaceable where a test needs its own time. */
interface DateTimeProvider {
    fun now(): Long
}

/** The device's clock. */
class SystemDateTimeProvider : DateTimeProvider {
    override fun now(): Long = System.currentTimeMillis()
}
