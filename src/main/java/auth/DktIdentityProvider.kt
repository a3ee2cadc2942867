package auth

import android.app.Activity

/** The DKT organisation's single sign-on (DktIdentityProviderImpl stands in for it). */
interface DktIdentityProvider {
    /** Signs the student in to DKT from [activity]; answers the identity token the backend's DKT login takes. */
    fun login(activity: Activity): String

    /** Ends the DKT session on this device. */
    fun logout()
}
