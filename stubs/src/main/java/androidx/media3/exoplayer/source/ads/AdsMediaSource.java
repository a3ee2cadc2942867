/*
 * Stands in for media3's AdsMediaSource and its ComponentListener (R8 name c_2), internal to the ads source (media3
 * is not served): SwitchRunnable's secondary constructor takes them for its kind 4. Only the types.
 */
package androidx.media3.exoplayer.source.ads;

public abstract class AdsMediaSource {
    public abstract static class c_2 {
    }
}
