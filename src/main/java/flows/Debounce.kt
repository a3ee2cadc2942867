package flows

import datetime.DateTimeProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

/**
 * Emits a value once [timeoutMillis] have passed on [dateTimeProvider]'s clock without a newer one; a value
 * that a newer one replaces goes to [onSkipped] instead.
 */
fun <T> Flow<T>.debounce(timeoutMillis: Long, dateTimeProvider: DateTimeProvider, onSkipped: (T) -> Unit = {}): Flow<T> =
    channelFlow {
        var pending: Job? = null
        var pendingValue: T? = null
        collect { value ->
            if (pending?.isActive == true) {
                pending?.cancel()
                @Suppress("UNCHECKED_CAST")
                onSkipped(pendingValue as T)
            }
            pendingValue = value
            val due = dateTimeProvider.currentTimeMillis() + timeoutMillis
            pending = launch {
                while (true) {
                    val left = due - dateTimeProvider.currentTimeMillis()
                    if (left <= 0) break
                    delay(left)
                }
                send(value)
            }
        }
    }
