/*
 * Stand-in for app.playback.PlaybackTask, a renamed library class that no served package names (glue.md:
 * unidentified), of which SwitchRunnable kind 2 runs process. Only that member.
 */
package app.playback;

public abstract class PlaybackTask {
    public abstract void process();

    public static void process(PlaybackTask task) {
        task.process();
    }
}
