package coroutine.blocking

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.ContinuationInterceptor

fun <T> runBlockingUninterruptible(block: suspend CoroutineScope.() -> T): T {
    // Clears a pending interrupt first, or the outer runBlocking would throw InterruptedException
    // before block ever starts.
    Thread.interrupted() // clear my interrupt if any
    return runBlocking {
        // the dispatcher used by this runBlocking
        val interceptor = coroutineContext[ContinuationInterceptor]!!
        // this deferred will be completed with the result of `block`
        val deferred = CompletableDeferred<T>()
        // now launch uninterruptible coroutine on global scope,
        // UNDISPATCHED starts it right away in the current thread
        GlobalScope.launch(interceptor, CoroutineStart.UNDISPATCHED) {
            // Every outcome, including a Throwable, completes the deferred, or the wait loop below
            // would never end.
            try {
                deferred.complete(block()) // run block of code for completion
            } catch (e: Throwable) {
                deferred.completeExceptionally(e)
            }
        }
        // catches interrupted exception and keeps waiting in case of it,
        // finally returns with the value or throws an exception on failure
        while (!deferred.isCompleted) {
            try {
                // An interrupt aborts only this inner wait. The GlobalScope coroutine is not its
                // child, so block keeps running and the loop waits again.
                return@runBlocking runBlocking(interceptor) { deferred.await() }
            } catch (e: InterruptedException) {
                // continue waiting for the result
            }
        }
        // Returns the value, or rethrows the exception block failed with.
        deferred.getCompleted()
    }
}
