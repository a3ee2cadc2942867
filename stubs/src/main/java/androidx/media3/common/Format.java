/* Stands in for media3-common's Format (media3 is not in the build), a SwitchCallback argument. */
package androidx.media3.common;

public final class Format {
}
