/*
 * Stands in for firebase-common's FirebaseCommonRegistrar (the library is not in the build): only its private safeValue
 * (R8's a), which SwitchCallback's installer-name extractor calls.
 */
package com.google.firebase;

public final class FirebaseCommonRegistrar {
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
