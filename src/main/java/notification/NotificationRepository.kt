package notification

import com.belriria.student.network.ApiClient

/** The user's notifications as the backend keeps them. */
interface NotificationRepository {
    /** Tells the backend that the user opened the notification [id]. */
    suspend fun markNotificationOpened(id: Long)
}

class NotificationRepositoryImpl(private val apiClient: ApiClient) : NotificationRepository {
    override suspend fun markNotificationOpened(id: Long) = apiClient.post<Unit>("notifications/$id/opened")
}
