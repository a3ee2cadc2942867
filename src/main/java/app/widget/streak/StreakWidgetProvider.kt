package app.widget.streak

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication

/** The streak home-screen widget: shows the last streak kept on the device; a tap opens the app. */
class StreakWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val prefs = (context.applicationContext as BelririaApplication).component.profile.streakPrefs
        val views = StreakWidgetViews.createRemoteViews(context, prefs.streakType, prefs.streakLength, R.layout.widget_streak)
        appWidgetIds.forEach { appWidgetManager.updateAppWidget(it, views) }
    }

    companion object {
        /** Redraws every placed streak widget, after the kept streak changed. */
        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, StreakWidgetProvider::class.java))
            if (ids.isNotEmpty()) StreakWidgetProvider().onUpdate(context, manager, ids)
        }
    }
}
