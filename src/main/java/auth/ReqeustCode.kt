package auth

/** Request codes of the activities started for a login. */
object ReqeustCode {
    object Auth {
        const val googleSignIn = 9001
    }
}
