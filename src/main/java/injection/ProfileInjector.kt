package injection

import brivofen.BrivoFenViewModelImpl
import com.belriria.student.feature.classroom.leave.BrivoFenLeaveFragment
import com.belriria.student.feature.classroom.menu.BrivoFenFragment

/** Fills the profile area's screens: the class menu and the leave dialog. */
fun ApplicationComponent.profileInjector(): (Any) -> Boolean = { target ->
    when (target) {
        is BrivoFenFragment -> {
            target.viewModel = viewModel(target) { BrivoFenViewModelImpl(crashReporter, user.userRepository) }
            true
        }
        is BrivoFenLeaveFragment -> {
            target.classroomRepository = profile.classroomRepository
            target.userRepository = user.userRepository
            target.eventBus = user.eventBus
            true
        }
        else -> false
    }
}
