/*
 * Stands in for a library internal: a media3 (not served) player implementation whose listener lambda
 * (DispatchCallback kind 3) reads its state through its callbacks' outer reference. Only those members.
 */
package playback;

public class PlayerEngine {
    public Object state;

    public static Object stateOf(PlayerEngine engine) {
        return engine.state;
    }

    public static class Callbacks {
        public final PlayerEngine this$0;

        public Callbacks(PlayerEngine engine) {
            this.this$0 = engine;
        }
    }
}
