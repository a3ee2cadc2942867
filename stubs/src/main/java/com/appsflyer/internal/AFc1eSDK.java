/*
 * Stands in for a library internal with no public form: AppsFlyer's AFc1eSDK (the AppsFlyer SDK is not served and
 * ships its internals already obfuscated), whose lazy-property initialiser a ThrowingDispatchFunction kind 4 runs.
 * Only that member.
 */
package com.appsflyer.internal;

public abstract class AFc1eSDK {
    public abstract Object a();

    public static Object a(AFc1eSDK owner) {
        return owner.a();
    }
}
