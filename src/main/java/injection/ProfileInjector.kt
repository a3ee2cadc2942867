/*
 * Sets up the profile area's screens, covering classrooms, the profile page, settings, consent,
 * review, Pro details and the streak calendar. Each view-model case passes the target itself as
 * owner, so none of these screens share a view model, and returns true; other objects return
 * false. Classroom data goes through profile.classroomRepository, a single lazy instance in
 * ProfileGraph.
 */
package injection

import android.os.Build
import app.profile.actions.ProfileViewModelImpl
import app.consent.settings.ConsentModeSettingsViewModelImpl
import app.settings.shared.SettingsSharedViewModelImpl
import app.streak.calendar.StreakCalendarViewModelImpl
import brivofen.BrivoFenViewModelImpl
import com.belriria.student.feature.analytics.leave_review.LeaveReviewFragment
import com.belriria.student.feature.analytics.leave_review.LeaveReviewViewModelImpl
import com.belriria.student.feature.dashboard.learning.lesson.streak.calendar.StreakCalendarFragment
import com.belriria.student.feature.dashboard.settings.consent_settings.ConsentModeSettingsFragment
import com.belriria.student.feature.dashboard.settings.settings_list.SettingsFragment
import com.belriria.student.feature.dashboard.profile.ProfileFragment
import com.belriria.student.feature.dashboard.pro_details.ProDetailsFragment
import dashboard.prodetails.ProDetailsViewModel
import renvario.RenvaRioViewModelImpl
import com.belriria.student.feature.classroom.assignments.AssignmentsFragment
import feature.classroom.assignments.AssignmentsViewModelImpl
import paging.ClassroomPagingSource
import paging.PagerImpl
import com.belriria.student.feature.classroom.leave.BrivoFenLeaveFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment

/** Fills the profile area's screens: a class's assignments, its menu and the leave dialog, the settings, Pro details, ... */
fun ApplicationComponent.profileInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is BrivoFenFragment -> {
            target.viewModel = viewModel(target) { BrivoFenViewModelImpl(crashReporter, user.userRepository) }
            true
        }
        is AssignmentsFragment -> {
            // The classroom paging source reads through the same classroom and user repositories
            // as the rest of the app, wrapped in a pager that is built for each view model.
            target.viewModel = viewModel(target) {
                AssignmentsViewModelImpl(
                    crashReporter, user.userRepository, learn.lessonRepository, learn.dateTimeProvider, learn.learningTimer,
                    user.eventBus, user.analytics, PagerImpl(ClassroomPagingSource(profile.classroomRepository, user.userRepository)),
                )
            }
            true
        }
        is BrivoFenLeaveFragment -> {
            // The leave dialog gets no view model; it receives the classroom repository, the user
            // repository and the event bus directly.
            target.classroomRepository = profile.classroomRepository
            target.userRepository = user.userRepository
            target.eventBus = user.eventBus
            true
        }
        is ProfileFragment -> {
            // The nested RenvaRio view model is constructed directly rather than through
            // viewModel(owner), so it reaches the profile view model only as a constructor
            // argument. The SDK level is passed as a plain integer.
            target.viewModel = viewModel(target) {
                ProfileViewModelImpl(
                    crashReporter, user.userRepository, learn.dateTimeProvider, user.userSettingsRepository,
                    RenvaRioViewModelImpl(crashReporter, user.userRepository), Build.VERSION.SDK_INT,
                )
            }
            true
        }
        is SettingsFragment -> {
            target.viewModel = viewModel(target) {
                // Reading user.authenticator inside this lambda triggers its lazy set-up in
                // UserGraph, which first starts the Facebook SDK unless it is already initialized.
                SettingsSharedViewModelImpl(crashReporter, user.userRepository, user.analytics, user.eventBus, user.authenticator, user.deviceRegistrar)
            }
            true
        }
        is ConsentModeSettingsFragment -> {
            target.viewModel = viewModel(target) { ConsentModeSettingsViewModelImpl(crashReporter, user.userRepository, user.userSettingsRepository) }
            true
        }
        is LeaveReviewFragment -> {
            target.viewModel = viewModel(target) { LeaveReviewViewModelImpl(crashReporter, user.userRepository, user.analytics) }
            true
        }
        is ProDetailsFragment -> {
            // Pro details reads billing state through billing.billingRepository, the same
            // repository that UserGraph passes into the user repository.
            target.viewModel = viewModel(target) { ProDetailsViewModel(crashReporter, user.userRepository, billing.billingRepository) }
            true
        }
        is StreakCalendarFragment -> {
            target.viewModel = viewModel(target) { StreakCalendarViewModelImpl(crashReporter, user.userRepository) }
            true
        }
        else -> false
    }
}
