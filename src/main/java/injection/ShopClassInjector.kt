/*
 * Sets up the shop and classroom screens: each case sets the target's view model, built with the
 * target itself as owner, and returns true, while anything else returns false. As a result,
 * ShopFragment and SalesFragment do not share ShopActivity's view model. The classroom screens
 * read classrooms through profile.classroomRepository.
 */
package injection

import app.callbacks2.LearningSessionFactory
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.billing.sales.SalesFragment
import com.belriria.student.feature.billing.shop.ShopFragment
import shop.ShopSharedViewModelImpl
import app.callbacks2.ClassroomViewModel
import classroom.join.ClassroomJoinViewModelImpl
import com.belriria.student.R
import com.belriria.student.feature.classroom.class_list.ClassListViewModelImpl
import com.belriria.student.feature.classroom.class_list.ClassroomClassListFragment
import com.belriria.student.feature.classroom.join.ClassroomJoinFragment
import com.belriria.student.feature.classroom.parent.ClassroomActivity

/** Fills the shop's and the classroom's screens. */
fun ApplicationComponent.shopClassInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is ShopActivity -> {
            target.viewModel = viewModel(target) {
                ShopSharedViewModelImpl(
                    crashReporter, user.userRepository, user.analytics, user.eventBus, user.authenticator, user.deviceRegistrar,
                )
            }
            true
        }
        is ShopFragment -> {
            target.viewModel = viewModel(target) { billing.shopViewModel() }
            true
        }
        is SalesFragment -> {
            target.viewModel = viewModel(target) { billing.salesViewModel() }
            true
        }
        is ClassroomActivity -> {
            // The factory receives suppliers rather than services, so the crash reporter, user
            // repository and learning timer are read only when it asks for them; get() returns the
            // view model.
            target.viewModel = viewModel(target) { LearningSessionFactory({ crashReporter }, { user.userRepository }, { learn.learningTimer }).get() }
            true
        }
        is ClassroomClassListFragment -> {
            target.viewModel = viewModel(target) {
                ClassListViewModelImpl(crashReporter, user.userRepository, profile.classroomRepository, user.eventBus)
            }
            true
        }
        is ClassroomJoinFragment -> {
            target.viewModel = viewModel(target) {
                // Both URLs come from string resources and are read each time this factory runs.
                // Here the privacy policy comes first, then the terms.
                ClassroomJoinViewModelImpl(
                    crashReporter, user.userRepository, profile.classroomRepository,
                    application.getString(R.string.privacy_policy_url), application.getString(R.string.terms_and_conditions_url),
                    user.eventBus,
                )
            }
            true
        }
        else -> false
    }
}
