/*
 * Stand-in for app.credentials.CredentialCallback, credentials' CredentialManagerCallback under a renamed name
 * (androidx.credentials is not served), which SwitchRunnable kind 7 fails. Only onError.
 */
package app.credentials;

public interface CredentialCallback {
    void onError(Object error);
}
