package auth

/** The DKT organisation's single sign-on (DktIdentityProviderImpl stands in for it). */
interface DktIdentityProvider {
    /** Ends the DKT session on this device. */
    fun logout()
}
