package streak

import com.belriria.student.feature.dashboard.learning.lesson.streak.model.EarnedStreak
import com.belriria.student.network.ApiClient
import java.net.URLEncoder
import java.time.LocalDate

/** The backend's streak routes; [today] is the device's date, which decides where the user's day ends. */
class StreakApi(private val client: ApiClient, private val today: () -> LocalDate = LocalDate::now) {

    /** The calendar page [gap] pages back from the current one. */
    suspend fun fetchStreak(userId: String, gap: Int): EarnedStreak =
        client.get("streak/users/${URLEncoder.encode(userId, "UTF-8")}?gap=$gap&today=${today()}")

    /** Records a day of learning (today), and answers the current page. */
    suspend fun recordLearningDay(userId: String): EarnedStreak =
        client.post("streak/users/${URLEncoder.encode(userId, "UTF-8")}/days", mapOf("today" to today().toString()))
}
