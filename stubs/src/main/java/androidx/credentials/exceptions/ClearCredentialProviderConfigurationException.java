/*
 * Stands in for androidx.credentials' ClearCredentialProviderConfigurationException (credentials is not served),
 * which SwitchRunnable kind 7 hands to its callback when no provider is configured. Only its constructor.
 */
package androidx.credentials.exceptions;

public final class ClearCredentialProviderConfigurationException extends Exception {
    public ClearCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
