/*
 * Stands in for media3's AnalyticsListener (media3 is not in the build): only its EventTime, a SwitchCallback
 * argument.
 */
package analytics;

public interface PlaybackListener {
    final class EventInfo {
    }
}
