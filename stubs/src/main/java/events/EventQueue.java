/*
 * Stands in for a library internal: media3's (not served) ListenerSet.Event under a second name that
 * DispatchCallback implements. Only invoke.
 */
package events;

public interface EventQueue {
    interface Action {
        void invoke(Object listener);
    }
}
