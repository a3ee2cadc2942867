package push

/** The device's push-messaging token (LocalPushTokenProvider stands in for the messaging service). */
interface PushTokenProvider {
    suspend fun getToken(): String

    /** Drops the token (logout); the next [getToken] makes a new one. */
    suspend fun clear()
}
