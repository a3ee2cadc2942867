/*
 * Stands in for a library internal with no public form: one of FacebookSdk's private sdkInitialize feature-check
 * lambdas (R8's FacebookSdk.a, SwitchCallback kind 0). Which one is not known, so it throws.
 */
package com.facebook;

public final class FacebookSdkLambdas {
    public static void a(boolean enabled) {
        throw new UnsupportedOperationException("FacebookSdk's feature-check lambda a");
    }
}
