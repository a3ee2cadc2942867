package com.belriria.student.network.error

/** A sign-in that failed on the provider's side, by kind. */
class AuthenticationError(
    val errorType: ErrorType,
    cause: Throwable? = null,
) : Exception(errorType.name, cause) {
    enum class ErrorType { FACEBOOK_LOGIN_FAILED, GOOGLE_LOGIN_FAILED, INVALID_DEEPLINK }
}

/** The user cancelled the Facebook login. */
class FacebookCancellationError : Exception("Facebook login cancelled")
