package app.callbacks2

import app.base.BaseView
import app.mvi.MviViewModel
import app.stream.StreamSource
import com.belriria.student.model.classroom.ClassroomClass
import kotlinx.coroutines.flow.StateFlow

/**
 * Screen contract that pairs the learning timer stream with navigation events sent through
 * MviViewModel.
 */
interface ClassroomView : BaseView, StreamSource, MviViewModel<NavigationEvent> {
    fun onTimerClicked()

    fun close()

    fun openMenu()

    val showMenu: StateFlow<Boolean>

    val classroomClass: StateFlow<ClassroomClass?>

    fun setClassroomClass(classroomClass: ClassroomClass)

    fun setCanShowOverlay(canShowOverlayView: Boolean)
}
