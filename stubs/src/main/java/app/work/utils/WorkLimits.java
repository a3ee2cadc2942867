/*
 * Stands in for WorkManager's EnqueueUtils limit check (work-runtime is not served), which TaskLambda's last
 * kind runs in the enqueue's transaction. Only that member; with no WorkManager here it has nothing to check.
 */
package app.work.utils;

import androidx.work.impl.WorkDatabase;

import app.work.WorkChain;

public final class WorkLimits {
    private WorkLimits() {
    }

    public static void check(WorkDatabase database, Object configuration, WorkChain continuation) {
        throw new UnsupportedOperationException("WorkManager is not served");
    }
}
