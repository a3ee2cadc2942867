package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Each value paired with the one before it (null before the first). */
fun <T> Flow<T>.pairWithPrevious(): Flow<Pair<T?, T?>> = flow {
    var previous: T? = null
    collect { current ->
        emit(previous to current)
        previous = current
    }
}
