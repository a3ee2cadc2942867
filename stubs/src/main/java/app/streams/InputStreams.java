/*
 * Stand-in for app.streams.InputStreams, a renamed library class that no served package names (glue.md:
 * unidentified), of which SwitchRunnable kind 9 runs release on a byte-array stream. Only that member: it closes it.
 */
package app.streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class InputStreams {
    private InputStreams() {
    }

    public static void release(ByteArrayInputStream stream) throws IOException {
        stream.close();
    }
}
