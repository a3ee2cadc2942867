/* Stands in for an unidentified media3 value with a time in microseconds (SwitchCallback's Mapper reads it). */
package timing;

public final class TimedSample {
    public long timeUs;
}
