package engagement

import android.content.SharedPreferences
import datetime.DateTimeProvider

/** The user's engagement with learning: the days the Learn screen was used. */
interface UserEngagementController {
    /** Counts the day as an engaged one (once a day). */
    suspend fun checkEngagement()

    /** The Learn screen came to the front. */
    fun onEngagementStart()

    /** The Learn screen's tooltips were shown, with [lessonsDone] lessons done and the next lesson at [nextLessonIndex]. */
    fun countUserEngagementItemsShow(lessonsDone: Int, nextLessonIndex: Int?)
}

/** Keeps the engaged days and the screen's starts in the app's settings. */
class UserEngagementControllerImpl(
    private val preferences: SharedPreferences,
    private val dateTimeProvider: DateTimeProvider,
) : UserEngagementController {
    override suspend fun checkEngagement() {
        val today = dateTimeProvider.today()
        if (preferences.getString(LAST_DAY, null) != today) {
            preferences.edit().putString(LAST_DAY, today).putInt(DAYS, engagedDays + 1).apply()
        }
    }

    override fun onEngagementStart() {
        preferences.edit().putInt(STARTS, preferences.getInt(STARTS, 0) + 1).apply()
    }

    override fun countUserEngagementItemsShow(lessonsDone: Int, nextLessonIndex: Int?) {
        preferences.edit().putInt(ITEMS_SHOWN, preferences.getInt(ITEMS_SHOWN, 0) + 1).apply()
    }

    val engagedDays: Int get() = preferences.getInt(DAYS, 0)

    private companion object {
        const val LAST_DAY = "engagement_last_day"
        const val DAYS = "engagement_days"
        const val STARTS = "engagement_starts"
        const val ITEMS_SHOWN = "engagement_items_shown"
    }
}
