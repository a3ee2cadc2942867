/* Stands in for media3-exoplayer's DrmSessionManager (media3 is not in the build): its DrmSessionReference. */
package androidx.media3.exoplayer.drm;

public interface DrmSessionManager {
    interface DrmSessionReference {
        void release();
    }
}
