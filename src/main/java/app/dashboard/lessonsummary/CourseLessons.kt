package app.dashboard.lessonsummary

import analytics.Analytics
import analytics.AnalyticsEvent
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage
import com.belriria.student.model.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import user.repository.UserRepository

/** The user's course and the levels it has open to them (1 to the current level). */
class CourseLessons(val user: User) {
    val availableLessons: List<Int> get() = (1..user.currentLevel).toList()
}

/** Sets the user's course back to [targetLanguage] from [sourceLanguage] and gives its lessons. */
internal fun UserRepository.lessonsFor(targetLanguage: TargetLanguage, sourceLanguage: SourceLanguage): Flow<CourseLessons> =
    changeLanguages(targetLanguage, sourceLanguage).map { CourseLessons(getCurrentUser()) }

internal fun Flow<CourseLessons>.transformLessons(block: suspend (CourseLessons) -> Unit): Flow<CourseLessons> = onEach(block)

/** Reports the user's course (languages and open levels) to analytics. */
internal fun Analytics.trackUserCourse(user: User, availableLessons: List<Int>) =
    track(AnalyticsEvent.UserCourse(user.targetLanguage?.code, user.sourceLanguage?.code, availableLessons.size))
