/*
 * Declares what the classroom screen's view model offers: timer streams from StreamSource,
 * navigation events through MviViewModel, menu and class state as StateFlows, and a Factory that
 * builds one for a given ClassroomClass.
 */
package app.callbacks2

import base.BaseView
import mvi.MviViewModel
import app.stream.StreamSource
import com.belriria.student.model.classroom.ClassroomClass
import kotlinx.coroutines.flow.StateFlow

interface ClassroomView : BaseView, StreamSource, MviViewModel<NavigationEvent> {
    fun onTimerClicked()

    fun close()

    fun openMenu()

    val showMenu: StateFlow<Boolean>

    val classroomClass: StateFlow<ClassroomClass?>

    fun setClassroomClass(classroomClass: ClassroomClass)

    fun setCanShowOverlay(canShowOverlayView: Boolean)

    /** Creates the class screen's view model for the screens of a class. */
    fun interface Factory {
        fun create(classroomClass: ClassroomClass): ClassroomView
    }
}
