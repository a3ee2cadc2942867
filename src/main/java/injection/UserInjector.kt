package injection

import android.os.Build
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingViewModelImpl
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemViewModelImpl
import migration.LegacyMigrator
import notifications.SystemNotificationRepository

/** Fills the user area's screens: the onboarding host and its sheets. */
fun userInjector(component: ApplicationComponent): (Any) -> Boolean = { target ->
    val user = component.user
    when (target) {
        is OnboardingActivity -> {
            target.legacyMigrator = LegacyMigrator(user.userRepository)
            target.userRepository = user.userRepository
            target.viewModel = component.viewModel(target) {
                OnboardingViewModelImpl(
                    component.crashReporter,
                    user.userRepository,
                    user.authenticator,
                    user.deviceRegistrar,
                    user.analytics,
                    user.appSettingsRepository,
                    user.userSettingsRepository,
                    SystemNotificationRepository(component.application),
                    Build.VERSION.SDK_INT,
                    component.learn.lessonRepository,
                    component.profile.classroomRepository,
                    user.eventBus,
                    target.legacyMigrator,
                    user.appLocaleController,
                    user.currentLanguageCode,
                )
            }
            target.wizard = component.viewModel(target) {
                OnboardingItemViewModelImpl(
                    component.crashReporter,
                    user.userRepository,
                    user.appSettingsRepository,
                    user.resourceProvider,
                    user.analytics,
                    user.currentLanguageCode,
                    component.lesson.vibrator,
                )
            }
            true
        }
        else -> false
    }
}
