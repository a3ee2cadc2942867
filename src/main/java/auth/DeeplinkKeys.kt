package auth

/** Keys of the login deeplinks: a key ending in [CODE] asks for a one-time code login. */
object DeeplinkKeys {
    const val CODE = "code"
}
