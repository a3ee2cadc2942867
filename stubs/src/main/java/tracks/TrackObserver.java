/*
 * Stands in for a library internal: a media3 (not served) listener type and its batch, which
 * DispatchCallback's kind 4 takes and null-checks. No member is called.
 */
package tracks;

public interface TrackObserver {
    interface Batch {
    }
}
