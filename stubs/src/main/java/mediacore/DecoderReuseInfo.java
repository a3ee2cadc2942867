/* Stands in for media3's DecoderReuseEvaluation (media3 is not in the build), a SwitchCallback argument. */
package mediacore;

public final class DecoderReuseInfo {
}
