/*
 * Stand-in for timing.TaskScheduler, an R8-renamed library class that no served package names (glue.md:
 * unidentified), of which DispatchFunction kind 3 runs the lazy-property initialiser createQueue. Only that.
 */
package timing;

public abstract class TaskScheduler {
    public abstract Object createQueue();

    public static Object createQueue(TaskScheduler scheduler) {
        return scheduler.createQueue();
    }
}
