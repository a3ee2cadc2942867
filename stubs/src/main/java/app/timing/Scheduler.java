/*
 * Stand-in for app.timing.Scheduler, a renamed library class that no served package names (glue.md: unidentified),
 * of which SwitchRunnable kind 1 fires a Tick. Only that member.
 */
package app.timing;

public final class Scheduler {
    private Scheduler() {
    }

    public abstract static class Tick {
        public abstract void fire();

        public static void fire(Tick tick) {
            tick.fire();
        }
    }
}
