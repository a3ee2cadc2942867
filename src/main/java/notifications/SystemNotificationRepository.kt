/*
 * Answers whether the app may post notifications by asking the system's notification manager on
 * every call, so nothing is cached between calls.
 */
package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** [NotificationRepository] over the system's notification settings. */
class SystemNotificationRepository(private val context: Context) : NotificationRepository {
    override fun areNotificationsEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
