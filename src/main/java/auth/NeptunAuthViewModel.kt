package auth

/**
 * A view model that signs a Neptun student in (LinkClickHandler kind 1 runs its token verification): the
 * sign-in view models' base, [BaseViewModel], is one.
 */
interface NeptunAuthViewModel {

    /** Checks the Neptun link's [authToken] with the backend and signs its student in. */
    suspend fun verifyNeptunToken(authToken: String)
}
