/*
 * Stands in for an unidentified Facebook SDK monitor that a feature check enables (SwitchCallback kind 1);
 * facebook-core 17 has no such class. What it does is not known, so it throws.
 */
package monitoring;

public final class Monitor {
    public static void enable() {
        throw new UnsupportedOperationException("Monitor.enable");
    }
}
