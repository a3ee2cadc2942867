/*
 * Stands in for a library internal: media3's (not served) ListenerSet.Event under the name
 * DispatchCallback implements. Only invoke.
 */
package playback;

public interface ListenerRegistry {
    interface Notification {
        void invoke(Object listener);
    }
}
