/*
 * Stand-in for tracking.EventTracker, an R8-renamed library class that no served package names (glue.md:
 * unidentified), of which DispatchFunction kind 2 runs the lazy-property initialiser createSession. Only that.
 */
package tracking;

public abstract class EventTracker {
    public abstract Object createSession();

    public static Object createSession(EventTracker tracker) {
        return tracker.createSession();
    }
}
