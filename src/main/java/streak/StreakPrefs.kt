package streak

import android.content.SharedPreferences
import app.streak.StreakType
import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import java.util.Date
import streakui.StreakDayStatus

/** The user's last known streak, kept on the device for the home-screen widget; cleared at logout. */
class StreakPrefs(private val preferences: SharedPreferences) {

    val streakLength: Int get() = preferences.getInt(KEY_LENGTH, 0)

    val streakType: StreakType
        get() = preferences.getString(KEY_TYPE, null)?.let(StreakType::valueOf) ?: StreakType.INACTIVE_STREAK

    /** Keeps the current page's streak: active when today is learned, pending while it is not yet. */
    fun save(streak: EarnedStreak) {
        val today = streak.days.firstOrNull { it.status == StreakDayStatus.TODAY }
        val type = when {
            streak.currentStreak == 0 -> StreakType.INACTIVE_STREAK
            today != null -> StreakType.PENDING_STREAK
            else -> StreakType.ACTIVE_STREAK
        }
        preferences.edit().putInt(KEY_LENGTH, streak.currentStreak).putString(KEY_TYPE, type.name).apply()
    }

    /** Keeps the streak's length that a loaded lesson brings ([at]: when it was known); none keeps the last one. */
    fun save(at: Date, currentStreak: Int?) {
        if (currentStreak != null) preferences.edit().putInt(KEY_LENGTH, currentStreak).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY_LENGTH).remove(KEY_TYPE).apply()
    }

    private companion object {
        const val KEY_LENGTH = "streak_length"
        const val KEY_TYPE = "streak_type"
    }
}
