/*
 * Stands in for a library internal with no public form: firebase-installations' R8-renamed class a_2 (probably
 * FirebaseInstallations; firebase-installations is not served), whose background lambda d SwitchRunnable kind 8 runs.
 * Only that member.
 */
package com.google.firebase.installations;

public abstract class a_2 {
    public abstract void d();
}
