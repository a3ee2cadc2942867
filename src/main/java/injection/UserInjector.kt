/*
 * Sets up the onboarding and sign-in screens, taking the component as a parameter rather than as a
 * receiver and reading its user graph once per call. Each matched case sets the target's fields
 * and returns true; other objects return false. Most view models are scoped to the target itself.
 * The onboarding activity holds two of its own, and ElmeNiaFragment also uses one owned by its
 * activity. Three factories read user.authenticator, and the first such read starts the Facebook
 * SDK.
 */
package injection

import android.os.Build
import com.belriria.student.feature.onboarding.OnboardingActivity
import com.belriria.student.feature.onboarding.OnboardingViewModelImpl
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemViewModelImpl
import com.belriria.student.R
import com.belriria.student.feature.onboarding.organization_login.OrganizationLoginFragment
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginFragment
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginViewModelImpl
import bravofen.BravoFenViewModelImpl
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment
import app.elmenia.ElmeNiaViewModel
import app.onboarding.OnboardingSharedViewModel
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaFragment
import com.belriria.student.feature.onboarding.study_plan.StudyPlanFragment
import keyboard.KeyboardManager
import app.stream.Ticker
import feature.dktoffboarding.DktOffboardingDialog
import feature.dktoffboarding.DktOffboardingViewModelImpl
import com.belriria.student.feature.choice_dialog.ChoiceDialog
import com.belriria.student.feature.choice_dialog.ChoiceViewModelImpl
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginFragment
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginViewModelImpl
import onboarding.studyplan.StudyPlanAuth
import onboarding.studyplan.StudyPlanViewModelImpl
import migration.LegacyMigrator
import onboarding.organizationlogin.OrganizationLoginViewModelImpl
import termsandconditions.TermsAndConditionsViewModelImpl
import notifications.SystemNotificationRepository

/** Fills the user area's screens: the onboarding host and its sheets. */
fun userInjector(component: ApplicationComponent): (Any) -> Boolean = { target ->
    val user = component.user
    when (target) {
        is OnboardingActivity -> {
            // This is assigned before the view model below because that view model's factory reads
            // target.legacyMigrator back, so the migrator set here is the one passed in when the
            // factory runs.
            target.legacyMigrator = LegacyMigrator(user.userRepository)
            target.userRepository = user.userRepository
            // Builds a fresh SystemNotificationRepository and passes the current SDK level; the
            // lesson and classroom repositories come from the learn and profile graphs.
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
            // A second view model on the same activity owner, given the resource provider, the
            // language supplier and the vibrator from the lesson graph.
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
        is TermsAndConditionsFragment -> {
            // All four URLs are read from string resources when the factory runs, in the order
            // terms, privacy, then the public-administration terms and privacy.
            val app = component.application
            target.viewModel = component.viewModel(target) {
                TermsAndConditionsViewModelImpl(
                    component.crashReporter,
                    user.userRepository,
                    app.getString(R.string.terms_and_conditions_url),
                    app.getString(R.string.privacy_policy_url),
                    app.getString(R.string.public_administration_terms_url),
                    app.getString(R.string.public_administration_privacy_url),
                    user.analytics,
                )
            }
            true
        }
        is ThirdPartyLoginFragment -> {
            // The language is passed as a Provider, which reads the locale controller's code, or
            // else the device default, each time it is asked.
            target.viewModel = component.viewModel(target) {
                ThirdPartyLoginViewModelImpl(component.crashReporter, user.userRepository, user.analytics, user.currentLanguageCode)
            }
            true
        }
        is OrganizationLoginFragment -> {
            // A new KeyboardManager is created each time the fragment is set up, alongside a
            // fragment-scoped view model that signs in through the authenticator.
            target.keyboardManager = KeyboardManager()
            target.viewModel = component.viewModel(target) {
                OrganizationLoginViewModelImpl(component.crashReporter, user.userRepository, user.authenticator)
            }
            true
        }
        is BravoFenDialogFragment -> {
            // This receives the same lazily built AndroidResourceProvider instance that UserGraph
            // hands to the other onboarding view models.
            target.viewModel = component.viewModel(target) {
                BravoFenViewModelImpl(component.crashReporter, user.userRepository, user.resourceProvider)
            }
            true
        }
        is ElmeNiaFragment -> {
            target.viewModel = component.viewModel(target) {
                ElmeNiaViewModel(component.crashReporter, user.userRepository, user.appSettingsRepository)
            }
            // Owned by the activity through requireActivity(), so sibling fragments asking with
            // that owner share this OnboardingSharedViewModel; the fragment must be attached, or
            // requireActivity() throws.
            target.sharedViewModel = component.viewModel(target.requireActivity()) { OnboardingSharedViewModel() }
            true
        }
        is ChoiceDialog -> {
            target.viewModel = component.viewModel(target) {
                ChoiceViewModelImpl(component.crashReporter, user.userRepository, user.userSettingsRepository)
            }
            true
        }
        is DktOffboardingDialog -> {
            target.viewModel = component.viewModel(target) { DktOffboardingViewModelImpl(component.crashReporter, user.userRepository) }
            true
        }
        is InstitutionalLoginFragment -> {
            // A new Ticker is created inside the factory, one per view model built; subscription
            // data comes from the billing graph.
            target.viewModel = component.viewModel(target) {
                InstitutionalLoginViewModelImpl(
                    component.crashReporter, user.userRepository, user.deviceRegistrar,
                    component.billing.subscriptionRepository, Ticker(), user.authenticator,
                )
            }
            true
        }
        is StudyPlanFragment -> {
            // StudyPlanAuth is built from the user repository and the learn graph's content
            // repository, then passed in after the subscription, analytics, resource and event-bus
            // services.
            target.viewModel = component.viewModel(target) {
                StudyPlanViewModelImpl(
                    component.crashReporter,
                    user.userRepository,
                    component.billing.subscriptionRepository,
                    user.analytics,
                    user.resourceProvider,
                    user.eventBus,
                    StudyPlanAuth(user.userRepository, component.learn.contentRepository),
                )
            }
            true
        }
        else -> false
    }
}
