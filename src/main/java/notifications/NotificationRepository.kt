package notifications

/** The app's notifications: whether the user lets the app post them. */
interface NotificationRepository {
    fun areNotificationsEnabled(): Boolean
}
