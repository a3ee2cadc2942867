package flows

import datetime.DateTimeProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Lets through the first value for which [throttle] is true and drops the same value repeated within
 * [windowMillis] on [dateTimeProvider]'s clock (double taps); other values, and those for which it is false,
 * always pass.
 */
fun <T> Flow<T>.throttleFirst(windowMillis: Long, dateTimeProvider: DateTimeProvider, throttle: (T) -> Boolean): Flow<T> = flow {
    var windowStart: Long? = null
    var last: T? = null
    collect { value ->
        if (!throttle(value)) {
            emit(value)
            return@collect
        }
        val now = dateTimeProvider.currentTimeMillis()
        val start = windowStart
        if (start == null || now - start >= windowMillis || value != last) {
            windowStart = now
            last = value
            emit(value)
        }
    }
}
