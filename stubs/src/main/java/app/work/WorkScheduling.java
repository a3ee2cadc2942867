/*
 * Stands in for WorkManager's Schedulers.schedule (work-runtime is not served), which hands the pending work
 * to each scheduler after an enqueue commits. Only that member; with no WorkManager here it has nothing to run.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class WorkScheduling {
    private WorkScheduling() {
    }

    public static void schedule(Object configuration, WorkDatabase database, List<Object> schedulers) {
        throw new UnsupportedOperationException("WorkManager is not served");
    }
}
