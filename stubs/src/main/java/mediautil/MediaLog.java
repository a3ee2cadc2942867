/* Stands in for media3's Log (media3 is not in the build), with the one member called: writes to the log. */
package mediautil;

import android.util.Log;

public final class MediaLog {
    public static void print(String tag, String message) {
        Log.i(tag, message);
    }
}
