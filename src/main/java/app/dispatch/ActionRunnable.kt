/*
 * Runnable that, when run, casts target to the type matching kind and makes one call on it; kind
 * 4, and any value outside 0–3, takes the Refresher branch.
 */
package app.dispatch

import androidx.activity.h_2
import com.facebook.c_2
import mediacore.PendingTask
import sdkcore.OperationRequest
import sdkcore.OperationRunner
import support.Refresher

/** Runs one deferred action on [target]; [kind] selects which one. */
class ActionRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * Fixes kind at 2, so run calls callback.onSuccess().
     */
    constructor(callback: OperationRunner.Callback, request: OperationRequest) : this(callback, 2)

    override fun run() {
        when (kind) {
            0 -> (target as c_2).i()
            1 -> PendingTask.process(target as PendingTask)
            2 -> (target as OperationRunner.Callback).onSuccess()
            3 -> (target as h_2).invalidateMenu()
            else -> Refresher.refresh(target as Refresher)
        }
    }
}
