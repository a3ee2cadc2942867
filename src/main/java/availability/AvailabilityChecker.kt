package availability

import android.appwidget.AppWidgetManager
import android.content.Context

/** Whether the launcher can pin the streak widget on the home screen (so recommending it makes sense). */
interface AvailabilityChecker {
    fun isAvailable(): Boolean
}

class WidgetPinAvailabilityChecker(private val context: Context) : AvailabilityChecker {
    override fun isAvailable(): Boolean = AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported
}
