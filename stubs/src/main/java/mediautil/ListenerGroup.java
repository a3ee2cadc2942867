/* Stands in for media3's ListenerSet (media3 is not in the build): its Event, which SwitchCallback implements. */
package mediautil;

public interface ListenerGroup {
    interface Event {
        void invoke(Object listener);
    }
}
