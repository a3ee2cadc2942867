/*
 * Stand-in for app.callbacks.WorkRunner, a renamed library class that no served package names (glue.md: likely
 * datatransport's uploader/work-initialiser executor lambda), of which SwitchRunnable kind 0 runs runScheduled.
 * Only that member.
 */
package app.callbacks;

public abstract class WorkRunner {
    public abstract void runScheduled();

    public static void runScheduled(WorkRunner runner) {
        runner.runScheduled();
    }
}
