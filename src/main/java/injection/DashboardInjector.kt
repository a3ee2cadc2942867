package injection

import buildflavor.AppFlavor
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl

/** Fills the dashboard's screens: the host and its Learn tab. */
fun ApplicationComponent.dashboardInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is DashboardActivity -> true
        is LearnFragment -> {
            target.viewModel = viewModel(target) {
                LearnViewModelImpl(
                    crashReporter, user.userRepository, user.userSettingsRepository, learn.contentRepository,
                    learn.lessonRepository, billing.subscriptionRepository, AppFlavor.GOOGLE_PLAY, learn.dateTimeProvider,
                    learn.learningTimer, user.eventBus, user.analytics, learn.userEngagementController,
                    user.resourceProvider, user.appSettingsRepository, lesson.vibrator,
                )
            }
            true
        }
        else -> false
    }
}
