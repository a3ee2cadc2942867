package request

/** Asks the backend for the user an institution's [authToken] stands for. */
data class UserRequest(val authToken: String)
