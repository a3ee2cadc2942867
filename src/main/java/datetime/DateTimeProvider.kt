package datetime

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The clock of the app: replaced in tests. */
interface DateTimeProvider {
    fun now(): Date

    fun currentTimeMillis(): Long = now().time

    /** Whole days from [from] to [to] (negative when [to] is earlier). */
    fun compare(from: Date, to: Date): Long

    /** The date for the user to read, in the device's language. */
    fun formatDate(date: Date): String

    /** Today's date as a key (yyyy-MM-dd), for things kept per day. */
    fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now())
}

class SystemDateTimeProvider : DateTimeProvider {
    override fun now(): Date = Date()

    override fun compare(from: Date, to: Date): Long = TimeUnit.MILLISECONDS.toDays(to.time - from.time)

    override fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
