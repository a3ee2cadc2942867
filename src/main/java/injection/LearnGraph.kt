/*
 * Holds the Learn and Practice services, each created lazily once per graph. Most share the user
 * graph's API client, the system clock and the isPro check, which reads the first emitted current
 * user. On a level change, ContentRepositoryImpl's callback refreshes the current user and then
 * publishes LevelChanged on the user graph's event bus.
 */
package injection

import app.stream.LearningTimer
import app.stream.StreamSource
import com.belriria.student.network.ApiClient
import content.ContentRepository
import content.ContentRepositoryImpl
import datetime.DateTimeProvider
import datetime.SystemDateTimeProvider
import lesson.LessonRepository
import engagement.UserEngagementController
import engagement.UserEngagementControllerImpl
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.first
import lesson.LessonRepositoryImpl
import user.repository.UserRepository
import app.expression.ExpressionRepository
import app.expression.ExpressionRepositoryImpl

/** The services of the Learn and Practice screens: course content, lessons, the clock and the learning timer. */
class LearnGraph(private val component: ApplicationComponent) {
    /**
     * A getter, so it reads the component's user graph on each use and does not build it when this
     * graph is created.
     */
    private val api: ApiClient get() = component.user.apiClient

    /** Whether the signed-in user has pro (unlimited time, no locked content); no user has none. */
    private val isPro: suspend () -> Boolean = {
        component.user.userRepository.observeUser(UserRepository.CURRENT_USER_ID).first()?.isPro == true
    }

    val dateTimeProvider: DateTimeProvider by lazy { SystemDateTimeProvider() }
    val contentRepository: ContentRepository by lazy {
        // The callback collects fetchCurrentUser to completion before it publishes, so
        // LevelChanged goes out only after that flow has finished.
        ContentRepositoryImpl(api, onLevelChanged = {
            component.user.userRepository.fetchCurrentUser().collect {}
            component.user.eventBus.publish(EventBusEvent.LevelChanged)
        }, isPro = isPro)
    }
    val lessonRepository: LessonRepository by lazy { LessonRepositoryImpl(api) }
    val learningTimer: StreamSource by lazy { LearningTimer(api, dateTimeProvider, isPro) }
    val expressionRepository: ExpressionRepository by lazy { ExpressionRepositoryImpl(api, dateTimeProvider, isPro) }
    val userEngagementController: UserEngagementController by lazy {
        UserEngagementControllerImpl(component.preferences, dateTimeProvider)
    }
}
