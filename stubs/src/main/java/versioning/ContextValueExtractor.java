/*
 * Stands in for firebase-common's LibraryVersionComponent.VersionExtractor (not in the build), which
 * SwitchCallback implements.
 */
package versioning;

import android.content.Context;

public interface ContextValueExtractor {
    String extract(Context context);
}
