package app.chatbot.callbacks

import java.util.concurrent.atomic.AtomicLong

/** Ids for the chat's items, unique within the process. */
class UniqueIdSource {
    private val last = AtomicLong()

    fun next(): Long = last.incrementAndGet()
}
