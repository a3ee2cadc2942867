/*
 * Stands in for a library internal with no public form: AppsFlyer's AFd1uSDK (the AppsFlyer SDK is not served and
 * ships its internals already obfuscated), whose runnable lambda c SwitchRunnable kind 10 runs. Only that member.
 */
package com.appsflyer.internal;

public abstract class AFd1uSDK {
    public abstract void c();

    public static void c(AFd1uSDK owner) {
        owner.c();
    }
}
