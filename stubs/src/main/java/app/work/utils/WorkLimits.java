/*
 * Stands in for WorkManager's content-URI worker limit check, which TaskLambda's last kind runs in the enqueue's
 * transaction. work-runtime declares checkContentUriTriggerWorkerLimits internal to Kotlin, so Kotlin code can't
 * call it; this Java class hands on to it.
 */
package app.work.utils;

import androidx.work.Configuration;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.EnqueueUtilsKt;

public final class WorkLimits {
    private WorkLimits() {
    }

    public static void check(WorkDatabase database, Configuration configuration, WorkContinuationImpl continuation) {
        EnqueueUtilsKt.checkContentUriTriggerWorkerLimits(database, configuration, continuation);
    }
}
