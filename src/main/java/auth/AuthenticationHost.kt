package auth

/** The activity a login runs in (see AuthenticationContract). */
interface AuthenticationHost
