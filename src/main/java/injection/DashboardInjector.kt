/*
 * One of the area injectors tried by ApplicationComponent.inject. It returns true for the
 * dashboard's screens and false for anything else, so the next injector is asked. The Learn tab
 * and the two choosers get view models through viewModel(target), which calls the factory only
 * when the fragment's store has none yet. A recreated fragment therefore keeps its view model.
 * DashboardActivity gets nothing; it is only claimed.
 */
package injection

import buildflavor.AppFlavor
import com.belriria.student.feature.dashboard.DashboardActivity
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserFragment
import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learn.LearnViewModelImpl
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserFragment
import com.belriria.student.feature.dashboard.level_chooser.LevelChooserViewModelImpl

/** Fills the dashboard's screens: the host, its Learn tab and the language and level choosers. */
fun ApplicationComponent.dashboardInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is DashboardActivity -> true
        is LearnFragment -> {
            // The flavor passed is always AppFlavor.GOOGLE_PLAY. The vibrator comes from the
            // lesson graph, not the exercise graph.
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
        is LanguageChooserFragment -> {
            target.viewModel = viewModel(target) {
                LanguageChooserViewModelImpl(
                    crashReporter, user.userRepository, user.resourceProvider, user.appSettingsRepository,
                    user.currentLanguageCode, user.analytics, lesson.vibrator, user.userSettingsRepository,
                )
            }
            true
        }
        is LevelChooserFragment -> {
            // Uses the same contentRepository as the Learn tab, because learn is lazy and built
            // once per component.
            target.viewModel = viewModel(target) {
                LevelChooserViewModelImpl(crashReporter, user.userRepository, learn.contentRepository, user.analytics, lesson.vibrator)
            }
            true
        }
        else -> false
    }
}
