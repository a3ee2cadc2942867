package app.stream

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Counts time in ticks of [periodMillis] (a second by default): countdowns and polls. */
class Ticker(private val periodMillis: Long = 1_000L) {

    /** [from], [from] - 1, ... 0, one a tick. */
    fun countdown(from: Int): Flow<Int> = flow {
        for (left in from downTo 0) {
            emit(left)
            if (left > 0) delay(periodMillis)
        }
    }

    /** A tick now and after every [ticks] ticks, until the collector stops. */
    fun every(ticks: Int): Flow<Unit> = flow {
        while (true) {
            emit(Unit)
            delay(periodMillis * ticks)
        }
    }
}
