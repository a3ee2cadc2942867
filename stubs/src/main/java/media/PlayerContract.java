/*
 * Stands in for a library internal: media3's (not served) Player.Listener under the name DispatchCallback
 * kind 3 calls, with just the member it calls.
 */
package media;

public interface PlayerContract {
    interface Listener {
        void onStateChanged(Object state);
    }
}
