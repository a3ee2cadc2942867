/*
 * Stands in for WorkManager's WorkContinuationImpl (work-runtime is not served), which TaskLambda's last kind
 * enqueues: its cycle check and its manager (the database, configuration and schedulers). Only those.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.Set;

public abstract class WorkChain {
    public abstract Manager getManager();

    public abstract boolean hasCycles(Set<String> visited);

    public static boolean hasCycles(WorkChain continuation, Set<String> visited) {
        return continuation.hasCycles(visited);
    }

    /** WorkManagerImpl's part that the enqueue reads. */
    public interface Manager {
        WorkDatabase getDatabase();

        Object getConfiguration();

        List<Object> getSchedulers();
    }
}
