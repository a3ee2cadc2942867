/*
 * Stands in for WorkManager's EnqueueRunnable.processContinuation (work-runtime is not served), which writes a
 * chain's work and tells whether anything was enqueued. Only that member; with no WorkManager here it has
 * nothing to write.
 */
package app.work.utils;

import app.work.WorkChain;

public final class EnqueueProcessor {
    private EnqueueProcessor() {
    }

    public static boolean process(WorkChain continuation) {
        throw new UnsupportedOperationException("WorkManager is not served");
    }
}
