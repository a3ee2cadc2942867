/*
 * Stands in for a library internal with no public form: media3's ProgressiveMediaPeriod (R8 name o_2; media3 is not
 * served), whose runnable lambda v SwitchRunnable kind 3 runs. Only that member.
 */
package androidx.media3.exoplayer.source;

public abstract class o_2 {
    public abstract void v();

    public static void v(o_2 period) {
        period.v();
    }
}
