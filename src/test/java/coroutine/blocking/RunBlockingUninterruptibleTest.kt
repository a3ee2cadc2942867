/*
 * Checks runBlockingUninterruptible: with the interrupt flag already set, a block that delays 100
 * ms still returns 42, and an exception thrown in the block reaches the caller with its type and
 * message.
 */
package coroutine.blocking

import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RunBlockingUninterruptibleTest {
    @Test
    fun aPendingInterruptDoesNotAbortTheBlock() {
        Thread.currentThread().interrupt()
        assertEquals(42, runBlockingUninterruptible { delay(100); 42 })
    }

    @Test
    fun theBlocksFailureIsRethrown() {
        val error = runCatching { runBlockingUninterruptible<Int> { error("failed") } }.exceptionOrNull()
        assertTrue(error is IllegalStateException && error.message == "failed")
    }
}
