/*
 * Stands in for a library internal: credentials-play-services-auth's (not served) HiddenActivity, of which
 * DispatchCallback kind 5 reads the R8 class-init field c. Only that member.
 */
package androidx.credentials.playservices;

public final class HiddenActivity {
    public static int c;

    private HiddenActivity() {
    }
}
